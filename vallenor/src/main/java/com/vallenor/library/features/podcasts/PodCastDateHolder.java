/*
 * Binds a podcast into a generic dated row: a month and day box, the title, and the author name.
 * The date box is shown only when the fragment's area does not hide dates and the adapter is
 * sorting by date.
 */
package com.vallenor.library.features.podcasts;

import android.text.format.DateFormat;
import android.view.View;

import com.vallenor.library.databinding.ListitemGenericDateBinding;
import com.vallenor.library.features.common.DateItemDetailHolder;
import com.vallenor.library.model.PodCast;
import com.vallenor.library.util.StringUtils;

public class PodCastDateHolder extends DateItemDetailHolder<PodCast, PodCastAdapter, PodCastsFragment> {
    private static final String TAG = "PodCastDateHolder";
    private static final boolean DEBUG = false;
    private final PodCastAdapter podCastAdapter;

    public PodCastDateHolder(View view, PodCastsFragment fragment, PodCastAdapter adapter) {
        super(view, fragment, adapter);
        podCastAdapter = adapter;
    }

    public PodCastDateHolder(ListitemGenericDateBinding binding, PodCastsFragment fragment,
                             PodCastAdapter adapter) {
        // The base holder is told whether dates are visible, using the area's hide-date flag.
        super(binding, fragment, !fragment.getArea().isHideDate(), false);
        this.podCastAdapter = adapter;
        // The month and day text is tinted with the theme color once, at construction, rather than
        // on every bind.
        activity.getThemeHelper().setChurchThemeColor(binding.month, binding.day);
    }

    @Override
    public void bindViewEntry() {
        // This is checked on each bind rather than once, so that every reused holder follows the
        // adapter's current sort mode.
        if (fragment.getArea().isHideDate() || !podCastAdapter.isSortByDate()) {
            binding.itemDateBox.setVisibility(View.GONE);
        } else {
            binding.itemDateBox.setVisibility(View.VISIBLE);
            // "MMM" gives the abbreviated month name, such as Mar, and "dd" gives the two-digit
            // day, such as 05.
            binding.month.setText(DateFormat.format("MMM", entry.getDate()));
            binding.day.setText(DateFormat.format("dd", entry.getDate()));
        }

        binding.itemTitle.setText(entry.getTitle());
        // A blank author name is shown as empty text, which also clears any name left over from
        // the row's previous use.
        binding.itemDescription1.setText(StringUtils.isNotBlank(entry.getAuthorName()) ? entry.getAuthorName() : "");
    }
}
