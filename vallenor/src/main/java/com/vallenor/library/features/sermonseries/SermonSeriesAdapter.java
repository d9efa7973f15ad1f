package com.vallenor.library.features.sermonseries;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Predicate;
import androidx.viewbinding.ViewBinding;

import com.vallenor.library.R;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.area.SermonSeriesArea;
import com.vallenor.library.area.SermonSeriesListArea;
import com.vallenor.library.databinding.HorizontalCardListBinding;
import com.vallenor.library.databinding.ListitemSermonSerieItemBinding;
import com.vallenor.library.features.common.AbstractAreaItemsAdapter;
import com.vallenor.library.features.common.AbstractPullToRefreshListAreaFragment;
import com.vallenor.library.features.common.AreaItemHolder;
import com.vallenor.library.features.common.HorizontalCardListHolder;
import com.vallenor.library.model.Entry;
import com.vallenor.library.model.PodCast;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the podcasts of a sermon series, optionally limited to downloaded ones. One extra row
 * always follows the list and holds a horizontal card list.
 */
public class SermonSeriesAdapter extends AbstractAreaItemsAdapter<PodCast, SermonSeriesArea, AreaItemHolder<PodCast, ? extends ViewBinding, SermonSeriesAdapter, SermonSeriesFragment>, SermonSeriesFragment> {

	private static final String TAG = SermonSeriesAdapter.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * Fixed at construction time. Switching between all items and downloads only requires a new
	 * adapter.
	 */
	private final DISPLAY_FILTER displayFilter;

	@Override
	public void setItems(List<PodCast> items) {
		// Delegates with no listener, so the display filter still applies to items set through the
		// base-class API.
		setItems(items, null);
	}


	public SermonSeriesAdapter(SermonSeriesFragment sermonSeriesFragment, DISPLAY_FILTER filterDownloadsOnly) {
		super(sermonSeriesFragment);
		this.displayFilter = filterDownloadsOnly;
		// Runs after displayFilter is assigned. Without that order, setItems would see null and
		// return without showing anything.
		refreshFilter(null);
	}


	/**
	 * Sets the items, filtered by the display filter. When only downloads are
	 * shown, each {@link PodCast} is observed so the filter is reapplied
	 * whenever its download status changes.
	 *
	 * @param podcasts A list of {@link PodCast}s to show.
	 */
	public void setItems(final List<PodCast> podcasts, OnFilterAppliedListener listener) {

        // A null filter leaves the current items unchanged.
        if (this.displayFilter == null) return;

        /*
         *  If we are about to load the downloaded list, we have
         *  to observe each item, and update our list when the download
         *  is finished. Else we may never see our download.
         */

        if (this.displayFilter == DISPLAY_FILTER.DOWNLOADS) {

            for (final PodCast podcast : podcasts) {

                // Each observer is tied to the fragment view's lifecycle. Calling this again while
                // the same view is alive adds more observers, and each download change then
                // refilters once per observer.
                podcast.observeDownload(fragment.downloadSource, fragment.getViewLifecycleOwner(), downloadItem -> {
                    {
                        // Reapply filter, which in turn reapplies list to our adapter
                        setFilteredItems(filter(podcasts, DISPLAY_FILTER.getPredicate(this.displayFilter)));

                        if (listener != null) listener.onFilterApplied(SermonSeriesAdapter.this);
                    }
                });
            }
        }

        // The filter is applied here too, so the first display already hides items that are not
        // downloaded.
        setFilteredItems(podcasts);
    }




	private void setFilteredItems(List<PodCast> items) {
		super.setItems(filter(items, DISPLAY_FILTER.getPredicate(displayFilter)));
	}


	@NonNull
	@Override
	public AreaItemHolder<PodCast, ? extends ViewBinding, SermonSeriesAdapter, SermonSeriesFragment> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

		// View types are layout resource ids, which keeps them distinct from each other without a
		// separate constant table.
		if(viewType == R.layout.listitem_sermon_serie_item) {

			ListitemSermonSerieItemBinding binding = ListitemSermonSerieItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
			return new SermonSeriesPodcastHolder(binding, fragment);

		}

		// Any view type other than the two layouts produces a null holder.
		final AreaItemHolder<PodCast, ? extends ViewBinding, SermonSeriesAdapter, SermonSeriesFragment> holder;

		if (viewType == R.layout.griditem_horizontal_cards_list) {
			final SermonSeriesListArea listConfiguration;
			final SermonSeriesArea seriesArea = getArea();

			// Find the sermon series list area that shares this series' feed id
			{
				SermonSeriesListArea temp = null;

				// Takes the first SermonSeriesListArea whose app feed id equals this series' id.
				// When there is none, listConfiguration stays null and is passed on as null.
				for (final AbstractArea area : seriesArea.getChurch().getAreas()) {

					if (area instanceof SermonSeriesListArea) {
						SermonSeriesListArea candidate = (SermonSeriesListArea) area;

						// The series' own id is compared against each candidate, so a candidate
						// with a null id simply does not match.
						if (seriesArea.getAppFeedId().equals(candidate.getAppFeedId())) {
							temp = candidate;
							break;
						}
					}
				}

				listConfiguration = temp;
			}

			HorizontalCardListBinding binding = HorizontalCardListBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
			HorizontalCardListHolder cardListHolder = new HorizontalCardListHolder<>(binding, (AbstractPullToRefreshListAreaFragment) fragment, listConfiguration, horizontalCardsOnClickListener);
			cardListHolder.setBackgroundColor(fragment.getResources().getColor(R.color.lighterGray, null));
			final int padding = fragment.getResources().getDimensionPixelSize(R.dimen.listitem_padding_vertical);
			cardListHolder.setPageMargin(padding);
			cardListHolder.setTopMargin(padding);
			holder = cardListHolder;

		} else {
			holder = null;
		}

		return holder;
	}


	/**
	 * Returns a new list in the original order and leaves the input list untouched.
	 */
	public List<PodCast> filter(List<PodCast> items, Predicate<PodCast> predicate) {
		List<PodCast> filteredItems = new ArrayList<>();
		for (PodCast item : items) {
			if (predicate.test(item)) {
				// keep
				filteredItems.add(item);
			}
		}

		return filteredItems;
	}

	@Override
	public void onBindViewHolder(@NonNull AreaItemHolder<PodCast, ? extends ViewBinding, SermonSeriesAdapter, SermonSeriesFragment> holder, int position) {
		// At the trailing position getItem is called past the end of the base list. The card-list
		// holder receives whatever that call returns.
		holder.bindView(getItem(position), position);
	}

	@Override
	public int getItemCount() {
		// The +1 is the trailing horizontal card list row, shown when a series list shares this
		// series' feed id, so even an empty series then shows one row.
		return super.getItemCount() + (hasSeriesList() ? 1 : 0);
	}

	/**
	 * @return whether the church has a sermon series list with this series' feed id, whose series
	 * the trailing card row shows.
	 */
	private boolean hasSeriesList() {
		final SermonSeriesArea seriesArea = getArea();
		if (seriesArea == null || seriesArea.getAppFeedId() == null) return false;
		for (final AbstractArea area : seriesArea.getChurch().getAreas()) {
			if (area instanceof SermonSeriesListArea
					&& seriesArea.getAppFeedId().equals(((SermonSeriesListArea) area).getAppFeedId())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public long getItemId(int position) {
		// The trailing row needs a fixed id that stays the same across refreshes. Computed in long
		// arithmetic, this is 25797427223 + 1 = 25797427224.
		return position < super.getItemCount() ? super.getItemId(position) : 1517495719 * 17L + 1L;
	}


	@Override
	public int getItemViewType(int position) {
		// Positions inside the filtered list are podcast rows. The single position after them is
		// the card list.
		return position < super.getItemCount() ? R.layout.listitem_sermon_serie_item : R.layout.griditem_horizontal_cards_list;
	}


	public void refreshFilter(OnFilterAppliedListener listener) {
		// A null area skips loading, and the listener is not called.
		if(getArea() != null){
			setItems(getArea().getEntries(),listener);
		}
	}

	enum DISPLAY_FILTER {
		ALL(new AllPodCastsPredicate()),
		DOWNLOADS(new DownloadedPodCastsPredicate());

		private final Predicate<PodCast> predicate;

		/**
		 * Always returns true and never reads podCast.
		 */
		public static boolean matches(PodCast podCast){
			return true;
		}

		DISPLAY_FILTER(Predicate<PodCast> predicate) {
			this.predicate = predicate;
		}

		/**
		 * Returns a raw Predicate. Callers rely on an unchecked use as Predicate<PodCast>.
		 */
		static Predicate getPredicate(DISPLAY_FILTER filter) {
			return filter.predicate;
		}
	}

	interface OnFilterAppliedListener {
		void onFilterApplied(SermonSeriesAdapter adapter);
	}


	private final HorizontalCardListHolder.OnClickListener horizontalCardsOnClickListener = new HorizontalCardListHolder.OnClickListener() {

		@Override
		public void onClick(Entry entry) {
			// Arguments are replaced before selectArea, so the newly selected area can read the
			// entry's arguments.
			fragment.setArguments(entry.getArguments());
			fragment.getAreaViewModel().selectArea(fragment.getChurch(), entry.getId());
		}
	};

}
