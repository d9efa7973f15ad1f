/*
 * Adapter for a list of photo album areas that overrides only view-holder creation and leaves
 * everything else to AbstractAreaItemsAdapter. Each holder gets a freshly inflated generic image
 * row and the owning fragment.
 */
package com.vallenor.library.features.photos;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.vallenor.library.area.AbstractFeedArea;
import com.vallenor.library.area.PhotoAlbumArea;
import com.vallenor.library.databinding.ListitemGenericImageBinding;
import com.vallenor.library.features.common.AbstractAreaItemsAdapter;

public class PhotoAdapter extends AbstractAreaItemsAdapter<PhotoAlbumArea, AbstractFeedArea<PhotoAlbumArea, PhotosFragment>, PhotosHolder, PhotosFragment> {

    public PhotoAdapter(
        PhotosFragment photoAlbumArea,
        PhotosFragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public PhotosHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToParent is false because the RecyclerView adds the row to the parent itself.
        ListitemGenericImageBinding binding = ListitemGenericImageBinding.inflate(inflater, parent, false);
        return new PhotosHolder(binding, fragment);
    }

 }
