/*
 * Fills the shared image list row from its video: the image always shows and is loaded through the
 * holder's loadImage, the first description line gets the author and date, and the second line is
 * hidden.
 */
package com.vallenor.library.features.videos;

import android.view.View;

import com.vallenor.library.databinding.ListitemGenericImageBinding;
import com.vallenor.library.features.common.AreaItemHolder;
import com.vallenor.library.model.Video;
import com.vallenor.library.util.DateUtils;
import com.vallenor.library.util.StringUtils;

/**
 * A video row: preview image, title, and the date (with the author when there is one).
 */
public class VideoHolder extends AreaItemHolder<Video, ListitemGenericImageBinding, VideoAdapter, VideosFragment> {
    private static final String TAG = "VideoHolder";
    private static final boolean DEBUG = false;

    public VideoHolder(ListitemGenericImageBinding binding, VideosFragment fragment) {
        super(binding, fragment);
    }

    @Override
    public void bindViewEntry() {
        binding.itemImage.setVisibility(View.VISIBLE);
        loadImage(fragment, entry.getImageURL(), binding.itemImage);

        binding.itemTitle.setText(entry.getTitle());

        StringBuilder description = new StringBuilder();
        // An author without a date leaves the trailing separator, e.g. "Choir | "; with neither,
        // the line is empty.
        if (StringUtils.isNotBlank(entry.getAuthor())) description.append(entry.getAuthor()).append(" | ");
        if (entry.getDate() != null) {
            description.append(DateUtils.formatMediumDate(fragment.getActivity(), entry.getDate()));
        }
        binding.itemDescription1.setText(description.toString());
        binding.itemDescription2.setVisibility(View.GONE);
    }
}
