/*
 * Shows the photos of a photo album area as a pull-to-refresh grid of rounded thumbnails in three
 * columns. The fragment gives its base list fragment the grid layout manager, the spacing
 * decoration and the adapter. The nested adapter inflates one grid cell for each photo, and each
 * holder loads its thumbnail with Glide. When a cell is tapped, the holder hands its photo back to
 * the fragment's showPhoto, which starts PhotosViewerActivity.
 */
package com.vallenor.library.features.photos;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.vallenor.library.PhotosViewerActivity;
import com.vallenor.library.R;
import com.vallenor.library.area.PhotoAlbumArea;
import com.vallenor.library.databinding.GriditemPhotoalbumBinding;
import com.vallenor.library.features.common.AbstractAreaItemsAdapter;
import com.vallenor.library.features.common.AbstractFragment;
import com.vallenor.library.features.common.AbstractPullToRefreshListAreaFragment;
import com.vallenor.library.features.common.AreaItemHolder;
import com.vallenor.library.model.Photo;
import com.vallenor.library.util.ThemeHelper;
import com.vallenor.library.view.HideOnFailGlideTarget;
import com.vallenor.library.view.recyclerView.GridSpacingItemDecorator;
import com.vallenor.library.view.recyclerView.NpaGridLayoutManager;

public class PhotosAlbumFragment extends AbstractPullToRefreshListAreaFragment<Photo, PhotoAlbumArea, PhotosAlbumFragment, PhotosAlbumFragment.PhotosAlbumAdapter.PhotoAlbumHolder> {
    private static final String TAG = "PhotosAlbumFragment";
    private static final boolean DEBUG = false;

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration(PhotoAlbumArea area) {
        // Uses the same column count, 3, as the grid layout manager below, with the spacing taken
        // in pixels from the photo_preview_margin dimension.
        return new GridSpacingItemDecorator(3,
            getResources().getDimensionPixelSize(R.dimen.photo_preview_margin));    }

    @Override
    protected AbstractAreaItemsAdapter<Photo, PhotoAlbumArea, PhotosAlbumAdapter.PhotoAlbumHolder, ? extends AbstractPullToRefreshListAreaFragment<Photo, PhotoAlbumArea, PhotosAlbumFragment, PhotosAlbumAdapter.PhotoAlbumHolder>> createAdapter(Bundle bundle) {
        return new PhotosAlbumAdapter(this);
    }

    @Override
    protected LinearLayoutManager createLayoutManager() {
        // The grid manager is built only once and cached in mLayoutManager, so later calls return
        // the same instance. It uses owner as its context and lays out 3 vertical, non-reversed
        // spans.
        if (mLayoutManager == null)
            mLayoutManager = new NpaGridLayoutManager(owner, 3, RecyclerView.VERTICAL, false);

        return mLayoutManager;
    }

    /**
     * The arguments are attached with setArguments, so Android keeps them when it re-creates the
     * fragment.
     */
    public static PhotosAlbumFragment newInstance(Bundle args) {
        PhotosAlbumFragment fragment = new PhotosAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds nothing to the base adapter except holder creation, and each holder gets the enclosing
     * fragment.
     */
    protected static class PhotosAlbumAdapter extends AbstractAreaItemsAdapter<Photo, PhotoAlbumArea, PhotosAlbumAdapter.PhotoAlbumHolder, PhotosAlbumFragment> {
        public PhotosAlbumAdapter(PhotosAlbumFragment photosAlbumFragment) {
            super(photosAlbumFragment);
        }

        @NonNull
        @Override
        public PhotoAlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            GriditemPhotoalbumBinding binding = GriditemPhotoalbumBinding.inflate(inflater, parent, false);
            return new PhotoAlbumHolder(binding, fragment);        }

        /**
         * Binds one photo to a grid cell and turns a tap on the cell into a call to the fragment's
         * showPhoto.
         */
        static class PhotoAlbumHolder extends AreaItemHolder<Photo, GriditemPhotoalbumBinding, PhotosAlbumAdapter, PhotosAlbumFragment> {
            public PhotoAlbumHolder(GriditemPhotoalbumBinding binding, PhotosAlbumFragment fragment) {
                super(binding, fragment);
            }

            @Override
            public void bindView(Photo photo, int pos) {
                // Keeps the bound photo so that onClick can pass it to the fragment later.
                this.entry = photo;

                // Set to visible on every bind because holders are reused, so a visibility state
                // left over from an earlier photo must not carry over.
                binding.image.setVisibility(View.VISIBLE);
                // Glide ties the request to the fragment's lifecycle. The thumbnail is first
                // center-cropped and then given small rounded corners, in that order, and it
                // cross-fades in.
                Glide.with(fragment)
                    .load(photo.getThumbnailURL())
                    .transform(ThemeHelper.getCenterCropTransformation(),
                        ThemeHelper.getSmallRoundedCornersTransformation())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(new HideOnFailGlideTarget(binding.image));

             }

            @Override
            public void onClick(View v) {
                // Taps are ignored unless AbstractFragment reports the fragment as live for this
                // activity, so no viewer is started from a fragment that is going away.
                if (!AbstractFragment.Companion.isLiveFragment(activity, fragment)) {
                    return;
                }
                // entry stays null until bindView has run, so a tap before binding does nothing.
                if (this.entry != null) {
                    fragment.showPhoto((Photo) entry);
                }
            }
        }
    }

         /**
          * Builds the intent from the owner context and copies the photo's arguments bundle into
          * its extras before starting PhotosViewerActivity.
          */
         public void showPhoto(Photo photo) {
        Intent photoViewerIntent =
            new Intent(owner, PhotosViewerActivity.class);
        photoViewerIntent.putExtras(photo.getArguments());

        // Show the photo viewer
        startActivity(photoViewerIntent);
    }

}
