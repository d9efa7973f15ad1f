/*
 * Binds one news-feed entry into the shared generic-image row, which the constructor rearranges so
 * the image spans the row above the text. On each bind the image height comes from the adapter's
 * per-entry cache. If the cache has none, it is computed once from the fragment's screen width and
 * stored, so a rebound row keeps its size while its image loads. The summary line and the
 * area-and-date line are each hidden when they would be empty.
 */
package com.vallenor.library.features.newsfeed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.databinding.ListitemGenericImageBinding;
import com.vallenor.library.features.common.AreaItemHolder;
import com.vallenor.library.model.RecentEntry;
import com.vallenor.library.util.DateUtils;
import com.vallenor.library.util.StringUtils;

/**
 * One recent-activity row of the home feed: a full-width image (when the entry has one), the
 * title, the summary, and the area it comes from with its date.
 */
public class NewsFeedItemHolder extends AreaItemHolder<RecentEntry, ListitemGenericImageBinding, NewsFeedAdapter, NewsFeedFragment> {
    private static final String TAG = "NewsFeedItemHolder";
    private static final boolean DEBUG = false;

    /** Banner ratio: height 9 for a width of 16. */
    private static final float IMAGE_RATIO = 9f / 16f;

    public NewsFeedItemHolder(ListitemGenericImageBinding binding, NewsFeedFragment fragment, NewsFeedAdapter adapter) {
        super(binding, fragment, adapter);
        // the shared row holds a thumbnail beside the text: here the image spans the row above the text, at the banner's 16:9 height
        binding.getRoot().setOrientation(LinearLayout.VERTICAL);
        // The root's child at index 1 is given full width and wrapped height, so in the vertical
        // root it sits below the image instead of beside it.
        binding.getRoot().getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        binding.itemImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void bindViewEntry() {
        if (entry.hasImageURL()) {
            binding.itemImage.setVisibility(View.VISIBLE);
            int height = adapter.getImageHeight(entry);
            // Example: a screen width of 1080 gives (int)(1080 * 0.5625) = 607 pixels. While the
            // width is still 0, nothing is cached, so a later bind can still compute the height.
            if (height <= 0 && fragment.getScreenWidth() > 0) {
                height = (int) (fragment.getScreenWidth() * IMAGE_RATIO);
                adapter.setImageHeight(entry, height);
            }
            ViewGroup.LayoutParams lp = binding.itemImage.getLayoutParams();
            // With no known height, the image keeps the height its layout already has.
            if (lp != null && height > 0) {
                lp.height = height;
                binding.itemImage.setLayoutParams(lp);
            }
            loadImage(fragment, entry.getImageURL(), binding.itemImage);
        } else {
            binding.itemImage.setVisibility(View.GONE);
        }

        binding.itemTitle.setText(entry.getTitle());

        if (StringUtils.isNotBlank(entry.getSummary())) {
            binding.itemDescription1.setVisibility(View.VISIBLE);
            binding.itemDescription1.setText(entry.getSummaryHTML());
        } else {
            binding.itemDescription1.setVisibility(View.GONE);
        }

        StringBuilder source = new StringBuilder();
        // The area is looked up only when both the church and the entry's area id are present;
        // otherwise the source line can hold only the date.
        AbstractArea area = adapter.getChurch() != null && entry.getAreaId() != null ? adapter.getChurch().getAreaById(entry.getAreaId()) : null;
        if (area != null && StringUtils.isNotBlank(area.getTitle())) {
            source.append(area.getTitle());
        }
        if (entry.getDate() != null) {
            // The separator goes in only when the area title and the date are both present, giving
            // "<area title> | <date>".
            if (source.length() > 0) source.append(" | ");
            source.append(DateUtils.formatRelativeDateTime(fragment.getActivity(), entry.getDate()));
        }
        binding.itemDescription2.setVisibility(source.length() > 0 ? View.VISIBLE : View.GONE);
        binding.itemDescription2.setText(source.toString());
    }
}
