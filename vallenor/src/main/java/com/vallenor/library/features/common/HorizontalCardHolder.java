/*
 * Shows one horizontal card with a title and an optional image, and passes clicks to a listener. A
 * null item shows loading text. The image is cleared before each Glide load so a recycled card
 * does not keep its old picture. The title and image hooks take the position so subclasses can
 * change them per card.
 */
package com.vallenor.library.features.common;

import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.vallenor.library.R;
import com.vallenor.library.databinding.HorizontalCardListItemBinding;
import com.vallenor.library.model.Entry;

public class HorizontalCardHolder<I extends Entry> extends AbstractViewHolder<HorizontalCardListItemBinding> {

	private final AbstractFragment<?,?> fragment;
	private final HorizontalCardListHolder.OnClickListener onClickListener;
	private I horozontalItem;

	private static final boolean DEBUG = false;
	private static final String TAG = HorizontalCardHolder.class.getSimpleName();

	/**
	 * This view-only constructor leaves the click listener null.
	 */
	public HorizontalCardHolder(AbstractFragment<?,?> fragment, @SuppressWarnings("unused") View view, @SuppressWarnings("unused") Bundle args) {
		super(view);
		this.fragment = fragment;
		this.onClickListener = null;
	}

	public HorizontalCardHolder(AbstractFragment<?,?> fragment, HorizontalCardListHolder.OnClickListener onClickListener,
								HorizontalCardListItemBinding binding, @SuppressWarnings("unused") Bundle args) {
		super(binding);
		this.fragment = fragment;
		this.onClickListener = onClickListener;
	}

	public void bindView(I horizontalItem, int position) {
		this.horozontalItem = horizontalItem;

		// Re-enables the card each bind, because it may be a recycled view.
		itemView.setClickable(true);
		itemView.setEnabled(true);

		if (this.horozontalItem != null) {

			binding.title.setText(getTitle(horizontalItem, position));

			if (hasImageUrl(horizontalItem, position)) {
				binding.image.setImageDrawable (null);

				Glide.with(fragment)
						.load(getImageUrl(horizontalItem, position))
						.centerCrop()
						.into(binding.image);

				// Returns early so the final clear does not wipe the image that is loading.
				return;
			}
		} else {
			binding.title.setText(R.string.loading);
		}

		// Reached for a null item or an item without an image.
		binding.image.setImageDrawable (null);
	}

	protected String getImageUrl(I item, int position) {
		return item.getImageURL();
	}

	protected String getTitle(I item, int position) {
		return item.getTitle();
	}

	protected boolean hasImageUrl(I item, int position) {
		return item.hasImageURL();
	}

	@Override
	public void onClick(View v) {
		// Passes the current item, which is null while the card is showing loading text.
		onClickListener.onClick(horozontalItem);
	}


}
