/*
 * Shows sermon series in a two-column grid whose span sizes the adapter gives per position. The
 * church's last-played download items are followed through DownloadItemViewModel once per view and
 * church. The first item still in progress is kept, and the adapter is told to show or hide its
 * extra row. That row's holder reads the kept item through getLastPlayed. observeLastPlayed runs
 * both after the view is created and on each church change, because either may come last. A
 * context-menu delete removes the downloads of one series.
 */
package com.vallenor.library.features.sermonseries;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewbinding.ViewBinding;

import com.vallenor.library.R;
import com.vallenor.library.area.SermonSeriesArea;
import com.vallenor.library.area.SermonSeriesListArea;
import com.vallenor.library.downloadManager.DownloadItemViewModel;
import com.vallenor.library.downloadManager.db.DownloadItem;
import com.vallenor.library.features.common.AreaItemHolder;
import com.vallenor.library.features.common.StylableAbstractPullToRefreshListAreaFragment;
import com.vallenor.library.model.Church;

import java.util.List;

/**
 * Grid of the sermon series of a sermon series list area, in two columns. When a podcast of the
 * church is being played, a "last played" row spanning both columns comes first. A long press on
 * a series offers to delete its downloaded podcasts.
 */
public class SermonSeriesListFragment extends StylableAbstractPullToRefreshListAreaFragment<SermonSeriesArea, SermonSeriesListArea, SermonSeriesListFragment, AreaItemHolder<SermonSeriesArea, ? extends ViewBinding, SermonSeriesListAdapter, SermonSeriesListFragment>> {
    private static final String TAG = "SermonSeriesListFragment";
    private static final boolean DEBUG = false;

    private static final int NUM_COLUMNS = 2;

    private DownloadItemViewModel downloadSource;
    @Nullable
    private DownloadItem lastPlayed;
    /** The view and church whose last played podcasts are followed. */
    @Nullable
    private View lastPlayedView;
    @Nullable
    private String lastPlayedChurchId;

    /**
     * mAdapter is read on each call, so an adapter set later is used. With none, every position
     * takes one column. A position the adapter gives 2 fills the row, while series given 1 sit two
     * to a row.
     */
    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return mAdapter != null ? ((SermonSeriesListAdapter) mAdapter).getItemSpan(position) : 1;
        }
    };

    @Override
    protected SermonSeriesListAdapter createAdapter(Bundle savedInstanceState) {
        return new SermonSeriesListAdapter(this, SermonSeriesListAdapter.DISPLAY_FILTER.ALL);
    }

    @Override
    protected LinearLayoutManager createLayoutManager() {
        // An existing grid manager is kept with its lookup; only a missing or non-grid manager is
        // replaced.
        if (!(mLayoutManager instanceof GridLayoutManager)) {
            GridLayoutManager layoutManager = new GridLayoutManager(owner != null ? owner : requireContext(), NUM_COLUMNS);
            layoutManager.setSpanSizeLookup(spanSizeLookup);
            mLayoutManager = layoutManager;
        }
        return mLayoutManager;
    }

    /**
     * @return the podcast played last when it is still in progress, else null.
     */
    @Nullable
    public DownloadItem getLastPlayed() {
        return lastPlayed;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate; observeLastPlayed returns early while it is still null.
        downloadSource = new ViewModelProvider(this).get(DownloadItemViewModel.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        observeLastPlayed();
    }

    @Override
    protected void handleChurchChanged(@Nullable Church newChurch) {
        super.handleChurchChanged(newChurch);
        // The church often arrives after the view (once the view's lifecycle starts).
        observeLastPlayed();
    }

    /**
     * Follows the church's last played podcasts, once per view and church.
     */
    private void observeLastPlayed() {
        final View view = getView();
        final Church church = getChurch();
        if (view == null || church == null || downloadSource == null) return;
        // A recreated view or a different church passes this check. The same view and church are
        // skipped, so no second observer is added for them.
        if (lastPlayedView == view && church.getId().equals(lastPlayedChurchId)) return;
        lastPlayedView = view;
        lastPlayedChurchId = church.getId();
        // Tied to the view's lifecycle, so updates stop once the view is destroyed.
        downloadSource.getLastPlayedDownloadItems(church.getId()).observe(getViewLifecycleOwner(), this::onLastPlayedChanged);
    }

    private void onLastPlayedChanged(@Nullable List<DownloadItem> items) {
        // Reset first, so a null or empty list, or one with nothing in progress, hides the row;
        // the first in-progress item in list order wins.
        lastPlayed = null;
        if (items != null) {
            for (DownloadItem item : items) {
                if (item.isPlayInProgress()) {
                    lastPlayed = item;
                    break;
                }
            }
        }
        // Without an adapter the item is still kept, for the holder to read when it is bound.
        if (mAdapter == null) return;
        SermonSeriesListAdapter listAdapter = (SermonSeriesListAdapter) mAdapter;
        if (lastPlayed != null) {
            listAdapter.showLastPlayedItem();
        } else {
            listAdapter.hideLastPlayedItem();
        }
    }

    @Override
    public boolean onContextItemSelected(@NonNull android.view.MenuItem item) {
        if (item.getItemId() == R.id.menu_sermonserielist_item_delete && mAdapter != null) {
            // The holder put its adapter position in the group id.
            SermonSeriesArea series = ((SermonSeriesListAdapter) mAdapter).getItem(item.getGroupId());
            if (series != null && getChurch() != null && downloadSource != null) {
                // Deletes by church and series id, then asks the adapter to refresh its content.
                downloadSource.deleteDownloadItemsFromArea(getChurch(), series.getId());
                ((SermonSeriesListAdapter) mAdapter).refreshContent();
            }
            // The delete item counts as handled even when no series was found, so it is not passed
            // on to super.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    public static SermonSeriesListFragment newInstance(Bundle args) {
        SermonSeriesListFragment fragment = new SermonSeriesListFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
