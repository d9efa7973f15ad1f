/*
 * Lists the photo album areas of a feed area in a pull-to-refresh list. It supplies only a
 * PhotoAdapter, bound to this fragment, and a factory that attaches the given arguments.
 */
package com.vallenor.library.features.photos;

import android.os.Bundle;

import com.vallenor.library.area.AbstractFeedArea;
import com.vallenor.library.area.PhotoAlbumArea;
import com.vallenor.library.features.common.AbstractPullToRefreshListAreaFragment;

public class PhotosFragment extends AbstractPullToRefreshListAreaFragment<PhotoAlbumArea, AbstractFeedArea<PhotoAlbumArea,PhotosFragment>, PhotosFragment, PhotosHolder> {
    private static final String TAG = "PhotosFragment";
    private static final boolean DEBUG = false;

    @Override
    protected PhotoAdapter createAdapter(Bundle fragmentArgs) {
       PhotoAdapter newAdapter = new PhotoAdapter(this, this);
        return newAdapter;
    }


    /**
     * Creates the fragment and sets args as its arguments bundle.
     */
    public static PhotosFragment newInstance(Bundle args) {
        PhotosFragment fragment = new PhotosFragment();
        fragment.setArguments(args);
        return fragment;
    }


}
