package com.vallenor.library.features.common;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.vallenor.library.area.AbstractBasicFeedArea;
import com.vallenor.library.area.AbstractStylableFeedArea;
import com.vallenor.library.model.Entry;

/**
 * Adapter for the lists of an AbstractStylableFeedArea: the subclasses make the row holders in
 * onCreateListViewHolder, and the list style of the area is at hand through getStyledArea.
 *
 * @param <I>  The type of items the adapter handles
 * @param <A>  The type of area the items come from
 * @param <VH> The type of holders this adapter creates
 * @param <F>  The type of fragment this adapter is used by
 */
public abstract class StylableAreaItemsAdapter<I extends Entry, A extends AbstractBasicFeedArea<I>,
		VH extends AreaItemHolder<I, ?, ?, ?>, F extends AbstractFragment<A, ?>> extends AbstractAreaItemsAdapter<I, A, VH, F> {

	public StylableAreaItemsAdapter(F fragment) {
		super(fragment);
	}

	/**
	 * @return the area when it carries a list style, else null.
	 */
	public AbstractStylableFeedArea<?, ?> getStyledArea() {
		A area = getArea();
		// Null for areas without a list style, so callers must check the result.
		return area instanceof AbstractStylableFeedArea ? (AbstractStylableFeedArea<?, ?>) area : null;
	}

	@NonNull
	public abstract VH onCreateListViewHolder(@NonNull ViewGroup parent, int viewType);

	@NonNull
	@Override
	public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// The framework's holder creation goes to the subclasses' onCreateListViewHolder.
		return onCreateListViewHolder(parent, viewType);
	}
}
