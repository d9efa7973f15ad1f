package com.vallenor.library.features.common;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.model.Entry;

/**
 * Base ViewHolder class for the items of an area listing.
 *
 * @param <I> is the type of Entry this Item Holder holds
 * @param <VDB> Type we expect from our view binding
 * @param <A> The type of Adapter that this Holder is in control of
 * @param <F> The type of Fragment this Holder is used by
 */
public class AreaItemHolder<I extends Entry, VDB extends ViewBinding, A extends AbstractAreaItemsAdapter<I, ?, ?, ?>,
		F extends AbstractPullToRefreshListAreaFragment<I, ?, ?, ?>> extends AbstractViewHolder<VDB> {

	protected final A adapter;
	protected final F fragment;
	protected final ChurchActivity activity;
	protected I entry;
	protected int position;

	private static final boolean DEBUG = false;
	private static final String TAG = AreaItemHolder.class.getSimpleName();

	public AreaItemHolder(VDB binding, F fragment) {
		this(binding, fragment, null);
	}

	public AreaItemHolder(View view, F fragment, A adapter) {
		super(view);
		// The activity is read once at construction, so the fragment must already be attached.
		this.activity = (ChurchActivity) fragment.getActivity();
		this.fragment = fragment;
		this.adapter = adapter;
	}

	public AreaItemHolder(VDB view, F fragment, A adapter) {
		super(view);
		this.activity = (ChurchActivity) fragment.getActivity();
		this.fragment = fragment;
		this.adapter = adapter;
	}


	public void bindView(I entry, int position) {
		this.entry = entry;
		if (this.entry != null) {
			// The adapter position is stored rather than the given argument, and only for a
			// non-null entry.
			this.position = getBindingAdapterPosition();
			bindViewEntry();
		}
	}

	public void bindViewEntry() { }

	public I getEntry() {
		return entry;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Clicks after unbindViewEntry do nothing because the entry is cleared on recycle.
		if (entry != null) {
			fragment.selectEntry(entry);
		}
	}

	public void unbindViewEntry() { entry = null; }


}
