package com.vallenor.library.features.common;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.area.AbstractBasicFeedArea;
import com.vallenor.library.model.Entry;

import java.util.List;

/**
 * Horizontal cards for the entries of a feed area, as HorizontalCardHolder shows them.
 *
 * @param <I> The type of entries of the area
 */
public class HorizontalAreaItemsCardAdapter<I extends Entry> extends AbstractHorizontalCardAdapter<AbstractFragment<?, ?>> {

	private final AbstractBasicFeedArea<?> providerArea;

	private static final boolean DEBUG = false;
	private static final String TAG = HorizontalAreaItemsCardAdapter.class.getSimpleName();

	public HorizontalAreaItemsCardAdapter(ChurchActivity activity, AbstractFragment<?, ?> fragment,
										  HorizontalCardListHolder.OnClickListener onClickListener, int width, int height,
										  AbstractBasicFeedArea<?> providerArea) {
		super(activity, fragment, onClickListener, width, height);
		this.providerArea = providerArea;
	}

	public AbstractBasicFeedArea<?> getProviderArea() {
		return providerArea;
	}

	private List<? extends Entry> getEntries() {
		// Without a provider area there are no entries, and the count is 0.
		return providerArea != null ? providerArea.getEntries() : null;
	}

	@Override
	public Entry getEntry(int position) {
		List<? extends Entry> entries = getEntries();
		// A position outside the entries gives null instead of an exception.
		return entries != null && position >= 0 && position < entries.size() ? entries.get(position) : null;
	}

	@Override
	public int getItemCount() {
		List<? extends Entry> entries = getEntries();
		return entries != null ? entries.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// An entry with no id, or a position with no entry, falls back to the position as its id.
		Entry entry = getEntry(position);
		// The entry id keeps the card's id stable while the entry stays in the area.
		return entry != null && entry.getId() != null ? entry.getId().hashCode() : position;
	}
}
