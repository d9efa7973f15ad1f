/*
 * Builds and binds the cards of a featured-content group from the group item's children. Each
 * card's width is a share of the banner width. The activity and fragment are held only through
 * weak references. A card bound after the fragment is gone therefore loads no image, and a tap
 * after the activity is gone does nothing. The card count comes from the group's children count,
 * while bindCard reads the children list itself and hides any card whose position lies past that
 * list.
 */
package com.vallenor.library.features.pagelayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.vallenor.library.Config;
import com.vallenor.library.LibAbstractActivity;
import com.vallenor.library.R;
import com.vallenor.library.databinding.HorizontalCardListItemBinding;
import com.vallenor.library.model.ClickTarget;
import com.vallenor.library.model.MenuItem;
import com.vallenor.library.model.RecentEntry;
import com.vallenor.library.features.common.AbstractHorizontalCardAdapter;
import com.vallenor.library.util.ThemeHelper;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Makes the card views of a featured-content "Cards" group: one card per child of the group item,
 * each with its image and title. Tapping a card follows the child's click target.
 */
public class CardsPagerAdapter {
	private static final boolean DEBUG = false;
	private static final String TAG = "CardsPagerAdapter";

	private final WeakReference<LibAbstractActivity> activityRef;
	private final WeakReference<PageLayoutFragment> fragmentRef;
	private final MenuItem item;

	public CardsPagerAdapter(LibAbstractActivity activity, PageLayoutFragment fragment, MenuItem parent) {
		this.activityRef = new WeakReference<>(activity);
		this.fragmentRef = new WeakReference<>(fragment);
		this.item = parent;
	}

	public MenuItem getItem() {
		return item;
	}

	public int getItemCount() {
		// A group item without group info has no cards.
		return item.getGroupInfo() != null ? item.getGroupInfo().getChildrenCount() : 0;
	}

	@NonNull
	public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
		HorizontalCardListItemBinding binding = HorizontalCardListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
		// Cards take the same share of the banner width as the other horizontal card lists.
		final int width = (int) (Config.getBannerViewWidth(parent.getContext()) * AbstractHorizontalCardAdapter.CARD_WIDTH);
		// When the inflated root has no layout params, new ones with this width and wrapped height
		// are made; otherwise only the width is replaced.
		ViewGroup.LayoutParams lp = binding.getRoot().getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			lp.width = width;
		}
		binding.getRoot().setLayoutParams(lp);
		return new CardViewHolder(binding);
	}

	/**
	 * One card: the image and title of a child of the group.
	 */
	public class CardViewHolder implements View.OnClickListener {
		public final View itemView;
		private final HorizontalCardListItemBinding binding;
		private RecentEntry child;

		CardViewHolder(HorizontalCardListItemBinding binding) {
			this.binding = binding;
			this.itemView = binding.getRoot();
		}

		public void bindCard(@Nullable MenuItem parent, int position) {
			// child is reset first, so a holder rebound to a missing position neither shows nor
			// clicks the previous child.
			child = null;
			if (parent != null && parent.getGroupInfo() != null) {
				final List<RecentEntry> children = parent.getGroupInfo().getChildren();
				// A position past the end of the children hides the card instead of throwing.
				if (position < children.size()) {
					child = children.get(position);
				}
			}
			if (child == null) {
				itemView.setVisibility(View.GONE);
				return;
			}
			itemView.setVisibility(View.VISIBLE);
			binding.title.setText(child.getTitle());

			final PageLayoutFragment fragment = fragmentRef.get();
			// Without a live fragment no image request is made and the image view is hidden.
			if (child.hasImageURL() && fragment != null) {
				binding.image.setVisibility(View.VISIBLE);
				Glide.with(fragment)
						.load(child.getImageURL())
						.placeholder(R.drawable.image_big_rounder_placeholder)
						.transform(ThemeHelper.getCenterCropTransformation(), ThemeHelper.getBigRoundedCornersTransformation())
						.into(binding.image);
			} else {
				binding.image.setVisibility(View.GONE);
			}

			// Only a child with a click target gets this holder as its listener. Clearing the
			// listener otherwise stops a recycled view from keeping an earlier child's listener.
			if (child.getGotoItemType() != ClickTarget.GOTOITEMTYPE.None) {
				itemView.setOnClickListener(this);
			} else {
				itemView.setOnClickListener(null);
			}
		}

		@Override
		public void onClick(View v) {
			final LibAbstractActivity activity = activityRef.get();
			// child is checked again because the holder can be clicked after a bind that found no
			// child.
			if (activity != null && child != null) {
				activity.handleClick(child);
			}
		}
	}
}
