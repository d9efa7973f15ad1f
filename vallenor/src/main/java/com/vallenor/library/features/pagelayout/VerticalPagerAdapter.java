/*
 * Fills a LinearLayout with one view per child entry of a group menu item, using
 * RecyclerView-style method names without being a RecyclerView adapter. The constructor finds a
 * FeedAreaViewModel keyed by the item's area id, selects the area, and observes its LiveData. Each
 * emitted area goes to setLoadedArea, which discards the old children and views, copies up to the
 * item's display limit of entries into the group, and creates, binds and appends a holder view for
 * each one. Holders show an image, title and date, and pass clicks on to the activity.
 */
package com.vallenor.library.features.pagelayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.vallenor.library.LibAbstractActivity;
import com.vallenor.library.area.AbstractBasicFeedArea;
import com.vallenor.library.databinding.GriditemFeaturedcontentVerticalItemLayoutBinding;
import com.vallenor.library.features.common.AbstractViewHolder;
import com.vallenor.library.model.ClickTarget;
import com.vallenor.library.model.MenuItem;
import com.vallenor.library.model.RecentEntry;
import com.vallenor.library.util.DateUtils;
import com.vallenor.library.util.StringUtils;
import com.vallenor.library.viewmodel.FeedAreaViewModel;

import java.lang.ref.WeakReference;
import java.util.List;

public class VerticalPagerAdapter {
private static final boolean DEBUG = false;
	private static final String TAG = "VerticalPagerAdapter";

	/**
	 * Held weakly; onClick does nothing once the activity has been collected.
	 */
	private final WeakReference<LibAbstractActivity> activityRef;
	private final WeakReference<PageLayoutFragment> fragmentRef;
	private final LinearLayout groupLayout;

	public VerticalPagerAdapter(LibAbstractActivity activity, PageLayoutFragment fragment, LinearLayout groupLayout, MenuItem parent) {
		activityRef = new WeakReference<>(activity);
		fragmentRef = new WeakReference<>(fragment);
		this.groupLayout = groupLayout;
		item = parent;
		String areaId = parent.getAreaId();
		// Init Data Model

		FeedAreaViewModel viewModel = new ViewModelProvider(fragment)
			.get(areaId, FeedAreaViewModel.class);
		LiveData<AbstractBasicFeedArea> areaLiveData = viewModel.getArea();
		viewModel.selectArea(fragment.getChurch(), areaId);

		// With the fragment as lifecycle owner, setLoadedArea runs for each value delivered while
		// the fragment is active.
		areaLiveData.observe(fragment, this::setLoadedArea);
	}

	private final MenuItem item;

	public MenuItem getItem() {
		return item;
	}

	/**
	 * This is the configured limit, not the number of loaded children, which can be smaller.
	 */
	public int getItemCount() {
		return item.getGroupInfo().getMaxItemsToDisplay();
	}

	public void onBindViewHolder(@NonNull VerticalPagerAdapterViewHolder holder, int position) {
		// Positions past the loaded children are skipped, since getItemCount can exceed their
		// number.
		if (item.getGroupInfo().getChildren().size() <= position)
			return;

		holder.bindView(item.getGroupInfo().getChildren().get(position), position);
	}

	public VerticalPagerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup group, int pos) {
		GriditemFeaturedcontentVerticalItemLayoutBinding itemLayoutBinding = GriditemFeaturedcontentVerticalItemLayoutBinding
				.inflate(LayoutInflater.from(group.getContext()), group, false);
		return new VerticalPagerAdapterViewHolder(fragmentRef.get(), itemLayoutBinding);
	}

	public class VerticalPagerAdapterViewHolder extends AbstractViewHolder<GriditemFeaturedcontentVerticalItemLayoutBinding> {

		private RecentEntry child;
		private final PageLayoutFragment fragment;
		private final View itemView;

		public VerticalPagerAdapterViewHolder(PageLayoutFragment fragment, @NonNull GriditemFeaturedcontentVerticalItemLayoutBinding mainBinding) {
			super(mainBinding);
			this.fragment = fragment;
			this.itemView = mainBinding.getRoot();
		}
		public  void bindView(RecentEntry child, int position) {
			this.child = child;

			// An entry without an image URL falls back to the church logo.
			String url = StringUtils.isNotBlank(child.getImageURL()) ?
					this.child.getImageURL() :
					this.fragment.getChurch().getLogoURL();

			if (StringUtils.isNotBlank(url)){
				binding.itemImage.setVisibility(View.VISIBLE);
				loadImage(this.fragment, url, binding.itemImage);
			} else {
				// INVISIBLE rather than GONE keeps the image's space, so rows stay aligned.
				binding.itemImage.setVisibility(View.INVISIBLE);
			}
			binding.itemTitle.setText(this.child.getTitle());

			String description = DateUtils.formatMediumDate(this.fragment.getActivity(), this.child.getDate());
			binding.itemDescription.setText(description);

			// Only entries with a goto target are clickable; passing null removes a listener left
			// from an earlier bind.
			if (this.child.getGotoItemType() != ClickTarget.GOTOITEMTYPE.None)
				itemView.setOnClickListener(this);
			else
				itemView.setOnClickListener(null);
		}

		@Override
		public void onClick(View view) {
			LibAbstractActivity activity = activityRef.get();

			if (activity == null)
				return;

			// Reads the bound entry once into a local and checks it for null before handling the
			// click.
			RecentEntry child = this.child;
			if (child != null){
				activity.handleClick(child);
			}
		}

	}

	public void setLoadedArea(AbstractBasicFeedArea area) {
		// Clears the old children and views so that repeated emissions do not duplicate rows;
		// views are removed only when children existed.
		if (item.getGroupInfo().getChildren().size() > 0){
			item.getGroupInfo().clearChildren();
			groupLayout.removeAllViews();
		}

		// A null area leaves the group empty.
		if (area == null)
			return;

		// With a limit of 5 and 3 entries, three views are built; with a limit of 2 and 10
		// entries, two are built.
		int max = Math.min(item.getGroupInfo().getMaxItemsToDisplay(), area.getEntriesCount());
		VerticalPagerAdapterViewHolder holder;
		List<RecentEntry> entries = area.getEntries();
		for (int i = 0; i < max; i++) {
			//Recreate the child from the entry and refresh the view at that position

			item.getGroupInfo().addChildren(entries.get(i));
			holder = onCreateViewHolder(groupLayout, i);
			onBindViewHolder(holder, i);
			groupLayout.addView(holder.itemView);

		}
	}




}
