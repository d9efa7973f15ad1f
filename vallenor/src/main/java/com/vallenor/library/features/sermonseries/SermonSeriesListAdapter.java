/*
 * Adapts a list of sermon series for a RecyclerView, keeping the full list and handing the base
 * adapter only the items that pass the current display filter. An optional last-played header can
 * sit at position 0. While it is shown, count, item lookup, id, view type and span calls treat
 * position 0 specially, and item lookup shifts the other positions down by one. setItems stores
 * the unfiltered list, so refreshContent and setDisplayFilter can reapply a filter later without
 * the caller passing the list again.
 */
package com.vallenor.library.features.sermonseries;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Predicate;
import androidx.viewbinding.ViewBinding;

import com.vallenor.library.area.SermonSeriesArea;
import com.vallenor.library.area.SermonSeriesListArea;
import com.vallenor.library.databinding.ListitemGenericImageTitleBinding;
import com.vallenor.library.databinding.ListitemSermonserieslistLastplayedBinding;
import com.vallenor.library.features.common.AreaItemHolder;
import com.vallenor.library.features.common.StylableAreaItemsAdapter;

import java.util.ArrayList;
import java.util.List;

public class SermonSeriesListAdapter extends StylableAreaItemsAdapter<SermonSeriesArea, SermonSeriesListArea, AreaItemHolder<SermonSeriesArea, ? extends ViewBinding, SermonSeriesListAdapter, SermonSeriesListFragment>, SermonSeriesListFragment> {
    private static final String TAG = "SermonSeriesListAdapter";
    private final static boolean DEBUG = false;
    public final static int SERMONSERIESLIST_VIEWTYPE_LASTPLAYED=3;
    /**
     * Unfiltered list from the last setItems call; it is null until then, and while it stays null
     * refreshContent and setDisplayFilter leave the items unchanged.
     */
    private List<SermonSeriesArea> mAllItems = null;
    private DISPLAY_FILTER displayFilter = null;
    /**
     * Whether position 0 is the last-played header; it starts false.
     */
    private boolean showLastPlayedItem;


    public SermonSeriesListAdapter(SermonSeriesListFragment fragment, DISPLAY_FILTER displayFilter) {
        super(fragment);

        this.displayFilter = displayFilter;

    }

    /**
     * Builds a new list holding only the items the predicate accepts, in their original order; an
     * empty input gives an empty list, and the input list is not changed.
     */
    public List<SermonSeriesArea> filter(List<SermonSeriesArea> items, Predicate<SermonSeriesArea> displayFilterPredicate) {
        List<SermonSeriesArea> result = new ArrayList<>();
        for (SermonSeriesArea item : items) {
            if (displayFilterPredicate.test(item)) result.add(item);
        }
        return result;
    }

    public DISPLAY_FILTER getDisplayFilter() {
        return displayFilter;
    }


    @Override
    public int getItemCount() {
        // The header adds one row on top of the filtered items, e.g. 5 items plus the header gives
        // 6.
        return super.getItemCount() + (showLastPlayedItem?1:0);
    }

    @Override
    public SermonSeriesArea getItem(int position) {
        // With the header shown, position 0 has no series and returns null, and position 3 maps to
        // filtered item 2.
        if(showLastPlayedItem){
            if(position==0) return null;
            return super.getItem(position-1);
        } else {
            return super.getItem(position);
        }
    }

    @Override
    public long getItemId(int position) {
        if(showLastPlayedItem&& position==0){
            // Fixed id for the header row, which has no backing item.
            return -1864430436;
        }
        return super.getItemId(position);
    }

    public int getItemSpan(int position){
        // The last-played row spans 2; every other row spans 1.
        if(getItemViewType(position)== SERMONSERIESLIST_VIEWTYPE_LASTPLAYED){
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(showLastPlayedItem&& position==0){
            return SERMONSERIESLIST_VIEWTYPE_LASTPLAYED;
        }
        return super.getItemViewType(position);
    }

    public void hideLastPlayedItem() {
        boolean hadItem = showLastPlayedItem;
        showLastPlayedItem = false;
        // Notifies only when the header was actually removed, so calling this while it is hidden
        // causes no rebind.
        if(hadItem) notifyDataSetChanged();
    }

    public boolean isShowLastPlayedItem() {
        return showLastPlayedItem;
    }


    @Override
    public void onBindViewHolder(@NonNull AreaItemHolder<SermonSeriesArea, ? extends ViewBinding, SermonSeriesListAdapter, SermonSeriesListFragment> holder, int position) {
        // The header row binds with a null item and position 0; a null item at any other position
        // is left unbound.
        if(showLastPlayedItem && position==0){
            //bind last played view
            holder.bindView(null, 0);
            return;
        }
        SermonSeriesArea item = getItem(position);
        if(item!=null) holder.bindView(item, position);
    }

    @NonNull
    @Override
    public AreaItemHolder<SermonSeriesArea, ? extends ViewBinding, SermonSeriesListAdapter, SermonSeriesListFragment> onCreateListViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every list row uses the generic image-and-title layout, whatever its viewType.
        ListitemGenericImageTitleBinding binding = ListitemGenericImageTitleBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new SermonSeriesListItemHolder(binding, fragment);
    }

    @NonNull
    @Override
    public AreaItemHolder<SermonSeriesArea, ? extends ViewBinding, SermonSeriesListAdapter, SermonSeriesListFragment> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the last-played view type is created here; all other types go to the base adapter.
        if(viewType==SERMONSERIESLIST_VIEWTYPE_LASTPLAYED){
            ListitemSermonserieslistLastplayedBinding binding = ListitemSermonserieslistLastplayedBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new SermonSeriesLastPlayedHolder(binding, fragment);
        }
        return super.onCreateViewHolder(parent, viewType);

    }

    public void refreshContent() {
        if(mAllItems!=null){
            setItems(mAllItems);
        }

    }

    public void setDisplayFilter(DISPLAY_FILTER mDisplayFilter) {
        // Setting the same filter again does nothing; a new one is reapplied to the stored full
        // list, if any, and the whole list is redrawn.
        if (this.displayFilter != mDisplayFilter) {
            this.displayFilter = mDisplayFilter;
            if(mAllItems!=null) setItems(mAllItems);
            notifyDataSetChanged();
        }
    }

    @Override
    public void setItems(List<SermonSeriesArea> items) {
        // Keeps the unfiltered list so a later filter change can be applied to it.
        mAllItems = items;
        // A filter left null by the constructor falls back to ALL before filtering.
        if (displayFilter == null) {
            displayFilter = DISPLAY_FILTER.ALL;
        }
        super.setItems( filter(items, DISPLAY_FILTER.getPredicate(displayFilter)));
    }

    public boolean showLastPlayedItem() {
        boolean hadItem = showLastPlayedItem;
        showLastPlayedItem = true;
        // If the header was already shown, only row 0 is refreshed; otherwise a full change is
        // sent because a row was added at the top. Returns true only when the header was newly
        // added.
        if(hadItem){
            notifyItemChanged(0);
        } else {
            notifyDataSetChanged();
        }
        return !hadItem;
    }

    /**
     * Each constant carries the predicate that setItems uses to choose which series are shown.
     */
    enum DISPLAY_FILTER {
        ALL(new AllItemsPredicate()),
        DOWNLOADS(new DownloadedItemsPredicate());

        private final Predicate<SermonSeriesArea> predicate;

        DISPLAY_FILTER(Predicate<SermonSeriesArea> predicate) {
            this.predicate = predicate;
        }

        public static boolean accepts(SermonSeriesArea sermonSeriesArea) {
            return true;
        }

        /**
         * Returns the raw predicate of the given constant; a null argument throws
         * NullPointerException.
         */
        static Predicate getPredicate(DISPLAY_FILTER df) {
            return df.predicate;
        }
    }
}
