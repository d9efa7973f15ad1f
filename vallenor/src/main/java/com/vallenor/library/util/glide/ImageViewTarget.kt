package com.vallenor.library.util.glide

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * A custom Glide target for setting a [ImageView]'s image resource.
 */
internal class ImageViewTarget
/**
 * Creates a Glide target that sets the image of [button].
 *
 * @param button The [ImageView] to set the image of.
 * @param placeholderTint A color to set to when the action is completed with a placeholder image.
 */
(private val button: ImageView,
 private val placeholderTint: Int) : CustomTarget<Drawable>() {

    constructor(button: ImageView) : this(button, 0)

    /**
     * Tracks whether or not we are currently using a default/error image.
     */
    private var isUsingDefault: Boolean = false

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        button.setImageDrawable(resource)
    }

    override fun onLoadCleared(placeholder: Drawable?) {

        placeholder?.apply {
            if (placeholderTint != 0) {
                // The tint is applied to the placeholder drawable itself, so a shared instance may
                // keep this tint elsewhere.
                placeholder.setTint(placeholderTint)
            }
        }

        // A null placeholder clears the image.
        button.setImageDrawable(placeholder)

        // Set on clear and on failure but never reset in onResourceReady.
        isUsingDefault = true
    }

    // Failure shows the error drawable through the same path as a cleared load, including the
    // tint.
    override fun onLoadFailed(errorDrawable: Drawable?) {
        onLoadCleared(errorDrawable)
    }
}
