package com.vallenor.library.util.glide

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.button.MaterialButton

/**
 * A custom Glide target for setting a [MaterialButton]'s icon.
 */
class MaterialButtonIconTarget
/**
 * Creates a Glide target that sets the icon of [button].
 *
 * @param button The [MaterialButton] to set the icon of.
 * @param placeholderTint A color resource to tint with when the [MaterialButton]'s icon is completed with a placeholder image.
 */
(private val button: MaterialButton,
 private val placeholderTint: Int) : CustomTarget<Drawable>() {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        button.icon = resource
        // Loaded images are shown with their own colours, dropping any tint left by an earlier
        // placeholder.
        button.iconTint = null
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        button.icon = placeholder

        // Zero means no tint; any other value is read as a color resource id, not a color.
        if (placeholderTint != 0) {
            button.setIconTintResource(placeholderTint)
        } else {
            button.iconTint = null
        }
    }

    // The error drawable gets the same icon and tint handling as a placeholder.
    override fun onLoadFailed(errorDrawable: Drawable?) {
        onLoadCleared(errorDrawable)
    }

    companion object {
        private val DEBUG = false
        private val TAG = MaterialButtonIconTarget::class.java.simpleName

    }
}
