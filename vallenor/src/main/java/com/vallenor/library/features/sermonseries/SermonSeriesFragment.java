package com.vallenor.library.features.sermonseries;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import com.vallenor.library.area.SermonSeriesArea;
import com.vallenor.library.downloadManager.DownloadItemViewModel;
import com.vallenor.library.features.common.AbstractPullToRefreshListAreaFragment;
import com.vallenor.library.features.common.AreaItemHolder;
import com.vallenor.library.model.PodCast;

/**
 * The podcasts of one sermon series, followed by a row of cards with the other series of the
 * same list. Download states come from {@link #downloadSource}.
 */
public class SermonSeriesFragment extends AbstractPullToRefreshListAreaFragment<PodCast, SermonSeriesArea, SermonSeriesFragment, AreaItemHolder<PodCast, ? extends ViewBinding, SermonSeriesAdapter, SermonSeriesFragment>> {
    private static final String TAG = "SermonSeriesFragment";
    private static final boolean DEBUG = false;

    /**
     * Download states of the podcasts; made in onCreate, before the adapter needs it.
     */
    public DownloadItemViewModel downloadSource;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        downloadSource = new ViewModelProvider(this).get(DownloadItemViewModel.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SermonSeriesAdapter createAdapter(Bundle savedInstanceState) {
        return new SermonSeriesAdapter(this, SermonSeriesAdapter.DISPLAY_FILTER.ALL);
    }

    public static SermonSeriesFragment newInstance(Bundle args) {
        SermonSeriesFragment fragment = new SermonSeriesFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
