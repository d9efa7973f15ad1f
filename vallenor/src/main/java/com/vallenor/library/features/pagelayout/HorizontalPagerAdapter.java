/*
 * Feeds a horizontal card strip from the group item's children. Those children are filled from a
 * feed area loaded through a FeedAreaViewModel keyed by the area id. The constructor selects the
 * area and observes its LiveData. Every emission goes to setLoadedArea, which rebuilds the
 * children and refreshes the whole list. Card taps reach the activity through a listener that
 * holds it weakly.
 */
package com.vallenor.library.features.pagelayout;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.vallenor.library.LibAbstractActivity;
import com.vallenor.library.area.AbstractBasicFeedArea;
import com.vallenor.library.features.common.AbstractHorizontalCardAdapter;
import com.vallenor.library.model.ClickTarget;
import com.vallenor.library.model.Entry;
import com.vallenor.library.model.MenuItem;
import com.vallenor.library.model.RecentEntry;
import com.vallenor.library.viewmodel.FeedAreaViewModel;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Horizontal strip of cards for a featured-content group: the first entries (up to the group's
 * maximum) of the area the group item points to, loaded through the feed area LiveData. Tapping
 * a card opens that entry.
 */
public class HorizontalPagerAdapter extends AbstractHorizontalCardAdapter<PageLayoutFragment> {
	private static final boolean DEBUG = false;
	private static final String TAG = "HorizontalPagerAdapter";

	private final MenuItem item;

	public HorizontalPagerAdapter(LibAbstractActivity activity, PageLayoutFragment fragment, MenuItem parent, int width, int height) {
		super(activity, fragment, new CardClickListener(activity), width, height);
		this.item = parent;

		final String areaId = parent.getAreaId();
		// A group item with no area id loads nothing and keeps whatever children it already has.
		if (areaId != null) {
			// The view model is stored under the area id, so groups in this fragment that point at
			// the same area share one instance.
			FeedAreaViewModel viewModel = new ViewModelProvider(fragment).get(areaId, FeedAreaViewModel.class);
			LiveData<AbstractBasicFeedArea> areaLiveData = viewModel.getArea();
			viewModel.selectArea(fragment.getChurch(), areaId);
			// Observes with the fragment as lifecycle owner, so updates stop once it is destroyed.
			areaLiveData.observe(fragment, this::setLoadedArea);
		}
	}

	public MenuItem getItem() {
		return item;
	}

	@Override
	public Entry getEntry(int position) {
		final List<RecentEntry> children = item.getGroupInfo().getChildren();
		// A position past the end of the children gives null, and getItemId then falls back to the
		// position.
		return position < children.size() ? children.get(position) : null;
	}

	@Override
	public int getItemCount() {
		return item.getGroupInfo() != null ? item.getGroupInfo().getChildrenCount() : 0;
	}

	@Override
	public long getItemId(int position) {
		final Entry entry = getEntry(position);
		// Ids come from the hash of the entry id, so an entry keeps its id when the children are
		// rebuilt.
		return entry != null ? entry.getId().hashCode() : position;
	}

	/**
	 * Replaces the group's children with the first entries of the loaded area.
	 */
	@SuppressWarnings("unchecked")
	public void setLoadedArea(AbstractBasicFeedArea area) {
		if (item.getGroupInfo() == null) return;
		// Children are cleared even when the area is null, so a null emission empties the strip.
		item.getGroupInfo().clearChildren();
		if (area != null) {
			final List<Entry> entries = area.getEntries();
			// Example: a maximum of 5 over 12 loaded entries looks at the first 5. An entry that
			// is not a RecentEntry is skipped without another taking its place, so fewer cards may
			// show.
			final int max = Math.min(item.getGroupInfo().getMaxItemsToDisplay(), entries.size());
			for (int i = 0; i < max; i++) {
				final Entry entry = entries.get(i);
				if (entry instanceof RecentEntry) {
					item.getGroupInfo().addChildren((RecentEntry) entry);
				}
			}
		}
		notifyDataSetChanged();
	}

	private static class CardClickListener implements com.vallenor.library.features.common.HorizontalCardListHolder.OnClickListener {
		private final WeakReference<LibAbstractActivity> activityRef;

		CardClickListener(LibAbstractActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onClick(Entry value) {
			final LibAbstractActivity activity = activityRef.get();
			// Only entries that are click targets are passed on; others are ignored.
			if (activity != null && value instanceof ClickTarget) {
				activity.handleClick((ClickTarget) value);
			}
		}
	}
}
