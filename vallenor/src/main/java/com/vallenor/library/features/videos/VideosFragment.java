/*
 * Pull-to-refresh list screen for videos. Through createAdapter, it gives the generic list base a
 * VideoAdapter bound to this fragment.
 */
package com.vallenor.library.features.videos;

import android.os.Bundle;

import com.vallenor.library.area.VideosArea;
import com.vallenor.library.features.common.StylableAbstractPullToRefreshListAreaFragment;
import com.vallenor.library.model.Video;

public class VideosFragment extends StylableAbstractPullToRefreshListAreaFragment<Video, VideosArea, VideosFragment, VideoHolder> {
    private static final String TAG = "VideosFragment";
    private static final boolean DEBUG = false;

    @Override
    protected VideoAdapter createAdapter(Bundle savedInstanceState) {
        return new VideoAdapter(this, this);
    }

    public static VideosFragment newInstance(Bundle intentExtras) {
        VideosFragment videosFragment = new VideosFragment();
        // Intent extras become the fragment's arguments, so they are still there after recreation.
        videosFragment.setArguments(intentExtras);
        return videosFragment;
    }
}
