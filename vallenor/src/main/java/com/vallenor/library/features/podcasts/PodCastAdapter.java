/*
 * Turns a podcasts area's items into list rows, holding a sorted copy ordered either newest first
 * or by title ignoring case. Both changeSorting and outside callers go through setItems, which
 * picks the comparator from the current flag. The row type is chosen when each holder is created,
 * from the area's thumbnail setting.
 */
package com.vallenor.library.features.podcasts;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.vallenor.library.area.PodCastsArea;
import com.vallenor.library.databinding.ListitemGenericDateBinding;
import com.vallenor.library.databinding.PodcastImageItemBinding;
import com.vallenor.library.features.common.AreaItemHolder;
import com.vallenor.library.features.common.StylableAreaItemsAdapter;
import com.vallenor.library.model.PodCast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * List adapter of a podcasts area, sorted newest first or by title. Rows show the podcast image
 * when the area shows thumbnails, otherwise a month/day box.
 */
public class PodCastAdapter extends StylableAreaItemsAdapter<PodCast, PodCastsArea, AreaItemHolder<PodCast, ? extends ViewBinding, PodCastAdapter, PodCastsFragment>, PodCastsFragment> {
    private static final String TAG = "PodCastAdapter";
    private static final boolean DEBUG = false;

    /**
     * Read by setItems on every call, so a change also applies to all lists set later; starts as
     * date order.
     */
    private boolean sortByDate = true;

    /**
     * Comparing d2 to d1 reverses the natural order, so a May podcast sorts before a March one.
     */
    private static final Comparator<PodCast> DATE_COMPARATOR = (o1, o2) -> {
        final Date d1 = o1.getDate();
        final Date d2 = o2.getDate();
        // Newest first; podcasts without a date go last.
        if (d1 == null) return d2 == null ? 0 : 1;
        if (d2 == null) return -1;
        return d2.compareTo(d1);
    };

    /**
     * A null title counts as empty and so sorts before any titled podcast; "apple" sorts before
     * "Banana".
     */
    private static final Comparator<PodCast> TITLE_COMPARATOR = (o1, o2) -> {
        final String t1 = o1.getTitle() == null ? "" : o1.getTitle();
        final String t2 = o2.getTitle() == null ? "" : o2.getTitle();
        return t1.compareToIgnoreCase(t2);
    };

    public PodCastAdapter(PodCastsFragment fragment) {
        super(fragment);
    }

    public boolean isSortByDate() {
        return sortByDate;
    }

    /**
     * Nothing happens when the flag is unchanged. Otherwise the adapter's own items are passed
     * back through setItems to be sorted again, and the list is redrawn even when there are no
     * items.
     */
    public void changeSorting(boolean sortByDate) {
        if (this.sortByDate != sortByDate) {
            this.sortByDate = sortByDate;
            final List<PodCast> items = getItems();
            if (items != null) {
                setItems(items);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void setItems(List<PodCast> items) {
        if (items == null) {
            super.setItems(null);
            return;
        }
        // A sorted copy, so the area's own list keeps its order.
        final List<PodCast> sorted = new ArrayList<>(items);
        // Collections.sort is stable, so podcasts with equal dates or titles keep the order they
        // arrived in.
        Collections.sort(sorted, sortByDate ? DATE_COMPARATOR : TITLE_COMPARATOR);
        super.setItems(sorted);
    }

    @NonNull
    @Override
    public AreaItemHolder<PodCast, ? extends ViewBinding, PodCastAdapter, PodCastsFragment> onCreateListViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // With no area yet, rows fall back to the date box.
        if (getArea() != null && getArea().isShowThumbnails()) {
            return new PodCastImageHolder(PodcastImageItemBinding.inflate(inflater, parent, false), fragment);
        }
        return new PodCastDateHolder(ListitemGenericDateBinding.inflate(inflater, parent, false), fragment, this);
    }
}
