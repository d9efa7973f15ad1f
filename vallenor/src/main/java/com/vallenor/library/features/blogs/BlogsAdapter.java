/*
 * Builds the rows of a blogs area's list. onCreateListViewHolder picks the row kind from the area,
 * giving an image row when it shows thumbnails and a date row otherwise. Both row kinds fill the
 * title, and both take their first description line from describe. Each holder reads the area's
 * hide-date flag again at bind time, so a post without a date also hides its date part.
 */
package com.vallenor.library.features.blogs;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.vallenor.library.area.BlogsArea;
import com.vallenor.library.databinding.ListitemGenericDateBinding;
import com.vallenor.library.databinding.ListitemGenericImageBinding;
import com.vallenor.library.features.common.AreaItemHolder;
import com.vallenor.library.features.common.DateItemDetailHolder;
import com.vallenor.library.features.common.StylableAreaItemsAdapter;
import com.vallenor.library.model.BlogEntry;
import com.vallenor.library.util.DateUtils;
import com.vallenor.library.util.StringUtils;

/**
 * List adapter of a blogs area: rows with the post image when the area shows thumbnails,
 * otherwise rows with a month/day box (hidden when the area hides dates).
 */
public class BlogsAdapter extends StylableAreaItemsAdapter<BlogEntry, BlogsArea, AreaItemHolder<BlogEntry, ? extends ViewBinding, BlogsAdapter, BlogFragment>, BlogFragment> {
    private static final String TAG = "BlogsAdapter";
    private static final boolean DEBUG = false;

    public BlogsAdapter(BlogFragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public AreaItemHolder<BlogEntry, ? extends ViewBinding, BlogsAdapter, BlogFragment> onCreateListViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // With no area yet, date rows are used; the choice is made for each holder created, not
        // for each post.
        if (getArea() != null && getArea().isShowThumbnails()) {
            return new BlogImageHolder(ListitemGenericImageBinding.inflate(inflater, parent, false), fragment);
        }
        return new BlogDateHolder(ListitemGenericDateBinding.inflate(inflater, parent, false), fragment);
    }

    private static String describe(BlogEntry entry) {
        // Returns the author when it is not blank, else the summary, else an empty string, so the
        // row never gets null.
        return StringUtils.isNotBlank(entry.getAuthor()) ? entry.getAuthor() : (entry.getSummary() != null ? entry.getSummary() : "");
    }

    /**
     * A post row with a month/day box, the title and the author (or the summary).
     */
    static class BlogDateHolder extends DateItemDetailHolder<BlogEntry, BlogsAdapter, BlogFragment> {
        BlogDateHolder(ListitemGenericDateBinding binding, BlogFragment fragment) {
            super(binding, fragment, !fragment.getArea().isHideDate(), false);
        }

        @Override
        public void bindViewEntry() {
            // The box is hidden when the area hides dates or the post has none; otherwise a post
            // from the 7th shows "07" for the day under the short month name of the default
            // locale.
            if (fragment.getArea().isHideDate() || entry.getDate() == null) {
                binding.itemDateBox.setVisibility(View.GONE);
            } else {
                // Visibility is set in both branches because holders are recycled and may have
                // hidden the box for an earlier post.
                binding.itemDateBox.setVisibility(View.VISIBLE);
                binding.month.setText(DateFormat.format("MMM", entry.getDate()));
                binding.day.setText(DateFormat.format("dd", entry.getDate()));
            }
            binding.itemTitle.setText(entry.getTitle());
            binding.itemDescription1.setText(describe(entry));
        }
    }

    /**
     * A post row with the post image, the title and the date (unless the area hides dates).
     */
    static class BlogImageHolder extends AreaItemHolder<BlogEntry, ListitemGenericImageBinding, BlogsAdapter, BlogFragment> {
        BlogImageHolder(ListitemGenericImageBinding binding, BlogFragment fragment) {
            super(binding, fragment);
        }

        @Override
        public void bindViewEntry() {
            binding.itemImage.setVisibility(View.VISIBLE);
            loadImage(fragment, entry.getImageURL(), binding.itemImage);
            binding.itemTitle.setText(entry.getTitle());
            binding.itemDescription1.setText(describe(entry));
            // Follows the same date rule as the date row, but the date appears as medium-format
            // text in the second description line.
            if (fragment.getArea().isHideDate() || entry.getDate() == null) {
                binding.itemDescription2.setVisibility(View.GONE);
            } else {
                binding.itemDescription2.setVisibility(View.VISIBLE);
                binding.itemDescription2.setText(DateUtils.formatMediumDate(fragment.getActivity(), entry.getDate()));
            }
        }
    }
}
