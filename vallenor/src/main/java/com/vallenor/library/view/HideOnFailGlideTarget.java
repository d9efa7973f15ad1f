/*
 * Glide target for an ImageView that shows each loaded drawable and, when a load fails, hides the
 * view with GONE after the base class has handled the error drawable. setResource only sets the
 * drawable, so a later successful load does not make the view visible again.
 */
package com.vallenor.library.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.ImageViewTarget;

public class HideOnFailGlideTarget extends ImageViewTarget<Drawable> {

    public HideOnFailGlideTarget(ImageView imageView) {
        super(imageView);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        // If the image download failed -- hide the image view.
        view.setVisibility(View.GONE);
    }

    @Override
    protected void setResource(@Nullable Drawable resource) {
        view.setImageDrawable(resource);
    }

}
