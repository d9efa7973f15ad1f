/*
 * Base RecyclerView holder that keeps an optional view binding and offers a shared image load. The
 * binding constructor registers the holder as its own click listener, so subclasses react by
 * overriding onClick. loadImage ties the Glide request to the fragment's lifecycle and shows a
 * placeholder. It also center-crops, rounds small corners and cross-fades in.
 */
package com.vallenor.library.features.common;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.vallenor.library.R;
import com.vallenor.library.util.ThemeHelper;

/**
 * Base View Holder layout class for convenience
 *
 * @param <VDB> Type we expect from our view binding
 */

public abstract class AbstractViewHolder<VDB extends ViewBinding> extends RecyclerView.ViewHolder implements View.OnClickListener  {

	private static final boolean DEBUG = false;
	private static final String TAG = AbstractViewHolder.class.getSimpleName();

	public final VDB binding;

	public AbstractViewHolder(View v) {
		super(v);
		// Without a binding, subclasses must not use binding. Clicks are not registered for this
		// constructor.
		this.binding = null;
		itemView.setOnClickListener(null);
	}

	public AbstractViewHolder(VDB binding) {
		super(binding.getRoot());

		this.binding = binding;

		itemView.setOnClickListener(this);
	}

	protected void loadImage(Fragment fragment, String imageURL, ImageView imageView) {
		Glide.with(fragment)
				.load(imageURL)
				.placeholder(R.drawable.image_small_rounder_placeholder)
				.transform(ThemeHelper.getCenterCropTransformation(), ThemeHelper.getSmallRoundedCornersTransformation())
				.transition(DrawableTransitionOptions.withCrossFade())
				.into(imageView);
	}

	/**
	 * Empty, so subclasses can call super.onClick without side effects.
	 */
	@Override
	public void onClick(View v) {

	}
}
