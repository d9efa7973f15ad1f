package com.vallenor.library.features.sermonseries;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import com.vallenor.library.R;
import com.vallenor.library.area.SermonSeriesArea;
import com.vallenor.library.downloadManager.DownloadItemViewModel;
import com.vallenor.library.features.common.AbstractPullToRefreshListAreaFragment;
import com.vallenor.library.features.common.AreaItemHolder;
import com.vallenor.library.model.PodCast;

/**
 * The podcasts of one sermon series, followed by a row of cards with the other series of the
 * same list. Download states come from {@link #downloadSource}. The options menu switches between
 * all podcasts and the downloaded ones.
 */
public class SermonSeriesFragment extends AbstractPullToRefreshListAreaFragment<PodCast, SermonSeriesArea, SermonSeriesFragment, AreaItemHolder<PodCast, ? extends ViewBinding, SermonSeriesAdapter, SermonSeriesFragment>> {
    private static final String TAG = "SermonSeriesFragment";
    private static final boolean DEBUG = false;

    /**
     * Download states of the podcasts; made in onCreate, before the adapter needs it.
     */
    public DownloadItemViewModel downloadSource;

    /**
     * Whether only the downloaded podcasts are shown; not saved, so a recreated fragment shows
     * all again.
     */
    private boolean downloadsOnly = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Made before super.onCreate, so it already exists when the adapter is created.
        downloadSource = new ViewModelProvider(this).get(DownloadItemViewModel.class);
        // The downloaded filter knows the downloads by the time the menu offers it.
        DownloadedPodCastsPredicate.startFollowingDownloads();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SermonSeriesAdapter createAdapter(Bundle savedInstanceState) {
        // The filter is read once here; savedInstanceState is not used.
        return new SermonSeriesAdapter(this, downloadsOnly ? SermonSeriesAdapter.DISPLAY_FILTER.DOWNLOADS : SermonSeriesAdapter.DISPLAY_FILTER.ALL);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sermonseries, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        final MenuItem item = menu.findItem(R.id.menu_sermonseries_filter);
        if (item != null) {
            // The item offers the other filter.
            item.setTitle(downloadsOnly ? R.string.menu_sermonseries_show_all : R.string.menu_sermonseries_show_downloads);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_sermonseries_filter) {
            // Flipped before createAdapter, which reads it.
            downloadsOnly = !downloadsOnly;
            // The adapter's filter is fixed at construction, so the switch takes a new adapter.
            SermonSeriesAdapter filtered = createAdapter(null);
            // Both adapter fields are set, so later uses of either one see the filtered adapter.
            mAdapter = filtered;
            adapter = filtered;
            // With no list view yet, only the fields change.
            if (mRecyclerView != null) {
                mRecyclerView.setAdapter(filtered);
            }
            // This makes onPrepareOptionsMenu run again and retitle the item.
            owner.invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static SermonSeriesFragment newInstance(Bundle args) {
        SermonSeriesFragment fragment = new SermonSeriesFragment();
        fragment.setArguments(args);
        // Without this, onCreateOptionsMenu is never called and the filter item never appears.
        fragment.setHasOptionsMenu(true);
        return fragment;
    }
}
