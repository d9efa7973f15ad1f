/*
 * Turns a feed area's entries into RecyclerView rows for a fragment. The row list is loaded lazily
 * from the area on first access. refreshAdapter later replaces it with a copy of the area's
 * entries and posts insertion notices on the UI thread. Binding and recycling are handed to each
 * holder's bindView and unbindViewEntry. Row ids come from each entry's title and id.
 */
package com.vallenor.library.features.common;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.area.AbstractBasicFeedArea;
import com.vallenor.library.model.Entry;
import com.vallenor.library.util.IndexedList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base adapter class for Adapters using list items backed by a AbstractBasicFeedArea
 *
 * @param <I>  The type of items the adapter handles
 * @param <VH> The type of RecycleView.ViewHolders this adapter creates
 * @param <LF> The type of AbstractFragment this adapter is used by
 */

public abstract class AbstractAreaItemsAdapter<I extends Entry,A extends AbstractBasicFeedArea<I>,
		VH extends AreaItemHolder<I, ?,  ?, ?>, LF extends AbstractFragment<A, ?>> extends RecyclerView.Adapter<VH> {

	public final LF fragment;
	private List<I> mItems = null;

	private static final boolean DEBUG = false;
	private static final String TAG = AbstractAreaItemsAdapter.class.getSimpleName();

	public AbstractAreaItemsAdapter(LF fragment) {
		super();
		this.fragment = fragment;

		// Stable ids let RecyclerView match rows across refreshes, so getItemId must give the same
		// value for the same entry each time.
		setHasStableIds(true);
	}

	protected A getArea() {
		return fragment.getArea();
	}


	/**
	 * Calling getItems first makes sure the list is loaded. A position equal to the size appends.
	 * A larger position is ignored and nothing is notified. For example, with 3 items, position 3
	 * appends and position 5 does nothing.
	 */
	public void addItem(I item, int position) {
		if (position < getItems().size()) {
			mItems.add(position, item);
		} else if (position == mItems.size()) {
			mItems.add(item);
		} else {
			return;
		}

		notifyItemInserted(position);
	}

	@SuppressWarnings("WeakerAccess")
	public ChurchActivity getActivity() {
		return (ChurchActivity) fragment.getActivity();
	}

	/**
	 * Returns null, rather than throwing, when there is no list or the index is at or past the
	 * end.
	 */
	public I getItem(int i) {
		if (getItems() != null && getItems().size() > i) {
			return getItems().get(i);
		} else {
			return null;
		}
	}

	@Override
	public int getItemCount() {
		return getItems() != null ? getItems().size() : 0;
	}

	@Override
	public long getItemId(int position) {
		I item = getItem(position);
		String title = item.getTitle();
		// A null title is swapped for a fixed string so that hashCode can be called.
		title = title == null ? "DUMMY TITLE" : title;
		int id = item.getId().hashCode();

		// Uses long arithmetic for the title part. Example: a title hash of 2 and an id hash of 4
		// give 17 * 2 * 5 = 170.
		long itemId = (17L * title.hashCode()) * (id + 1);

		return itemId;
	}

	@SuppressWarnings("WeakerAccess")
	public List<I> getItems() {
		if (mItems == null && getArea() != null) {
			// Stores the area's own list without copying it, so addItem and removeItem then change
			// that same list.
			setItems(getArea().getEntries());
		}

		return mItems;
	}

	public boolean isLoaded() {
		int entriesCount = getArea() != null ? getArea().getEntriesCount() : 0;
		// Counts as loaded only when the area says so and the adapter holds exactly as many rows
		// as the area reports.
		return getArea() != null && getArea().isLoaded() && getItemCount() == entriesCount;
	}

	@Override
	public void onBindViewHolder(@NonNull VH holder, int position) {
		I entry = getItem(position);
		if (entry != null) {
			holder.bindView(entry, position);
		}
	}

	@Override
	public void onViewRecycled(@NonNull VH holder) {
		holder.unbindViewEntry();
		super.onViewRecycled(holder);
	}

	public void refreshAdapter(int oldListSize, int oldPinnedOffset) {
		// The copy keeps later changes in the area out of the adapter's list until the next
		// refresh.
		IndexedList<I> entries = getArea().getEntries();
		if (entries == null) {
			setItems(Collections.emptyList());
		} else {
			setItems(new ArrayList<>(entries));
		}

		// When the list was empty before, every new row is announced. Otherwise only rows from
		// oldPinnedOffset onward are announced, and an offset of 0 announces nothing. Example:
		// offset 2 with 7 rows gives notifyItemRangeInserted(2, 5). requireActivity throws if the
		// fragment is not attached.
		if (oldListSize == 0) {
			if (mItems.size() > 0) {
				fragment.requireActivity().runOnUiThread(() -> notifyItemRangeInserted(0, mItems.size()));
			}
		} else {
			if (oldPinnedOffset > 0) {
				fragment.requireActivity().runOnUiThread(() -> notifyItemRangeInserted(oldPinnedOffset, mItems.size() - oldPinnedOffset));
			}
		}
	}

	public void removeItem(int position) {
		// Positions at or past the end are ignored.
		if (position < mItems.size()) {
			mItems.remove(position);
			notifyItemRemoved(position);
		}
	}

	/**
	 * Replaces the list reference without notifying observers, so callers must send their own
	 * change notices.
	 */
	public void setItems(List<I> items) {
		mItems = items;
	}
}
