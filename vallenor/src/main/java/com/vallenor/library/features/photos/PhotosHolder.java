/*
 * Binds one photo album area into a generic image row, showing its title, its summary as the first
 * description line, and its image. The second description line is always hidden. When the summary
 * is blank, the first description line is hidden too, and the title gets top, right and bottom
 * margins of 10dp. Otherwise the title keeps only a 10dp right margin and a 2dp bottom margin
 * above the description.
 */
package com.vallenor.library.features.photos;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vallenor.library.area.PhotoAlbumArea;
import com.vallenor.library.databinding.ListitemGenericImageBinding;
import com.vallenor.library.features.common.AreaItemHolder;
import com.vallenor.library.util.StringUtils;

public class PhotosHolder extends AreaItemHolder<PhotoAlbumArea, ListitemGenericImageBinding, PhotoAdapter, PhotosFragment> {

    public PhotosHolder(View itemView, PhotosFragment fragment, PhotoAdapter adapter) {
        super(itemView, fragment, adapter);
    }

    public PhotosHolder(ListitemGenericImageBinding binding, PhotosFragment fragment) {
        super(binding, fragment);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void bindViewEntry() {
        binding.itemTitle.setText(entry.getTitle());
        binding.itemDescription1.setText(entry.getSummary());
        binding.itemDescription2.setVisibility(View.GONE);

        // Convert padding in pixels
        final float scale = activity.getResources().getDisplayMetrics().density;

        // These margins will be prepared based on if we have a description line or not
        ViewGroup.MarginLayoutParams lparam = (LinearLayout.LayoutParams) binding.itemTitle.getLayoutParams();
        if(StringUtils.isBlank(entry.getSummary())) {
            final int sidemargin = (int) (10 * scale);
            // The left margin stays 0, so the 10dp margin applies to the top, right and bottom
            // only.
            lparam.setMargins(0, sidemargin, sidemargin, sidemargin);
            binding.itemTitle.setLayoutParams(lparam);
            binding.itemDescription1.setVisibility(View.GONE);
        }
        else {
            final int sidemargin = (int) (10 * scale);
            final int vertLeftMargin = (int) (0 * scale);
            // Top margin 0 and bottom margin 2dp. At density 1.5 that is 3 pixels, which keeps the
            // title close to the description line below it.
            lparam.setMargins(0, vertLeftMargin, sidemargin, (int) (2* scale));

            binding.itemDescription1.setText(entry.getSummary());
            binding.itemDescription1.setVisibility(View.VISIBLE);
        }

        loadImage(fragment, entry.getImageURL(), binding.itemImage);
    }
}
