package com.vallenor.library.features.common;

import android.view.View;

import com.vallenor.library.databinding.ListitemGenericDateBinding;
import com.vallenor.library.model.Entry;

/**
 * Holds the Date (1/1) to the Left of each entry with the expanded dates
 *
 * @param <I> is the type of Entry this Item Holder holds
 * @param <A> The type of Adapter that this Holder is in control of
 * @param <F> The type of Fragment this Holder is used by
 */

public class DateItemDetailHolder<I extends Entry, A extends AbstractAreaItemsAdapter<I,?, ?, ?>, F extends AbstractPullToRefreshListAreaFragment<I,?, ?, ?>>
		extends AreaItemHolder<I, ListitemGenericDateBinding,A,F> {

	public DateItemDetailHolder(View view, F fragment, A adapter) {
		super(view, fragment, adapter);
	}

	public DateItemDetailHolder(ListitemGenericDateBinding binding, F fragment, boolean showImageDate, boolean showFullDescription) {
		super (binding, fragment);
		// The date box is tinted with the church theme color only when it is shown.
		if (showImageDate) {
			binding.itemDateBox.setVisibility(View.VISIBLE);
			activity.getThemeHelper().setChurchThemeColor(binding.month, binding.day);
		} else {
			binding.itemDateBox.setVisibility(View.GONE);
		}

		// The second description line is hidden unless full descriptions are requested; otherwise
		// it keeps its layout visibility.
		if (!showFullDescription) {
			binding.itemDescription2.setVisibility(View.GONE);
		}
	}
}
