/*
 * Base for adapters that show a horizontal row of cards at a fixed pixel size. Subclasses supply
 * the entry for each position through getEntry. Every holder it creates inflates the card layout
 * and shares one click listener. Each bind forces the card's width and height before filling it.
 * The activity and fragment are held only through weak references.
 */
package com.vallenor.library.features.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenor.library.LibAbstractActivity;
import com.vallenor.library.databinding.HorizontalCardListItemBinding;
import com.vallenor.library.model.Entry;

import java.lang.ref.WeakReference;

/**
 * Generic Adaptor Parent to implement a horizontal set of cards
 */

public abstract class AbstractHorizontalCardAdapter<F extends AbstractFragment> extends RecyclerView.Adapter<HorizontalCardHolder> {

	private final WeakReference<LibAbstractActivity> activityRef;
	private final WeakReference<F> fragmentRef;
	private final HorizontalCardListHolder.OnClickListener onClickListener;
	private final int width;
	private final int height;

	/**
	 * The share of the banner width that each card takes. HorizontalCardListHolder uses it to work
	 * out the card width.
	 */
	public static final float CARD_WIDTH = 0.55f;

	private static final boolean DEBUG = false;
	private static final String TAG = AbstractHorizontalCardAdapter.class.getSimpleName();

	/**
	 * Relies on the item view already having layout params, which inflating with a parent and
	 * false supplies.
	 */
	private void setItemHeight(View itemView) {
		ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
		layoutParams.height = this.height;
		layoutParams.width = this.width;
		itemView.setLayoutParams(layoutParams);

	}

	public abstract Entry getEntry(int position);

	@Override
	public void onBindViewHolder(@NonNull HorizontalCardHolder holder, int position) {
		setItemHeight(holder.itemView);

		holder.bindView(getEntry(position), position);
	}

	@NonNull
	@Override
	public HorizontalCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Either reference is null once its target has been collected. The activity is only used
		// to get a LayoutInflater.
		LibAbstractActivity activity = activityRef.get();
		F fragment = fragmentRef.get();

		return new HorizontalCardHolder<>(fragment, onClickListener,
				HorizontalCardListItemBinding.inflate(LayoutInflater.from(activity), parent, false), null);
	}

	public AbstractHorizontalCardAdapter(LibAbstractActivity activity, F fragment, HorizontalCardListHolder.OnClickListener onClickListener, int width, int height) {
		super();
		this.activityRef = new WeakReference<>(activity);
		this.fragmentRef = new WeakReference<>(fragment);
		this.onClickListener = onClickListener;
		this.width = width;
		this.height = height;

		// Stable ids are switched on here for every subclass.
		setHasStableIds(true);
	}
}
