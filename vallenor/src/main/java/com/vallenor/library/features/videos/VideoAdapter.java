/*
 * Builds the rows of the video list. For each row, it inflates the generic image list item and
 * wraps the binding in a VideoHolder tied to the owning fragment. All other adapter behaviour
 * comes from StylableAreaItemsAdapter, typed here on Video, VideosArea, VideoHolder and
 * VideosFragment.
 */
package com.vallenor.library.features.videos;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.vallenor.library.area.VideosArea;
import com.vallenor.library.databinding.ListitemGenericImageBinding;
import com.vallenor.library.features.common.StylableAreaItemsAdapter;
import com.vallenor.library.model.Video;

public class VideoAdapter extends StylableAreaItemsAdapter<Video, VideosArea, VideoHolder, VideosFragment> {
    public VideoAdapter(VideosFragment fragment, VideosFragment videosFragment) {
        super(videosFragment);
    }

    @NonNull
    @Override
    public VideoHolder onCreateListViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToParent is false because the RecyclerView attaches holder views itself. Passing
        // parent still lets the layout params resolve against it.
        ListitemGenericImageBinding binding = ListitemGenericImageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new VideoHolder(binding, fragment);
    }
}
