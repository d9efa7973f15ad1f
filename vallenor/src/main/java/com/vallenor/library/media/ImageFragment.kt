/*
 * Reads the url, zoom flag and scale type name from the arguments written by newInstance, sets the
 * scale type on the layout's photo view, blocks touches when zoom is off, and loads the url with
 * Glide.
 */
package com.vallenor.library.media

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.vallenor.library.databinding.MediaplayerZoomableImageBinding

/** Shows one image by url, zoomable by pinching when asked. */
class ImageFragment : Fragment() {

    companion object {
        const val IMAGE_URL = "ImageFragment.IMAGE_URL"
        const val ZOOMABLE = "ImageFragment.ZOOMABLE"
        const val SCALE_TYPE = "ImageFragment.SCALE_TYPE"

        @JvmStatic
        @JvmOverloads
        fun newInstance(url: String?, zoomable: Boolean, scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER): ImageFragment {
            val fragment = ImageFragment()
            val args = Bundle()
            args.putString(IMAGE_URL, url)
            args.putBoolean(ZOOMABLE, zoomable)
            // Stored as the enum's name and turned back into the enum by valueOf in onCreateView.
            args.putString(SCALE_TYPE, scaleType.name)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = MediaplayerZoomableImageBinding.inflate(inflater, container, false)
        // Throws when the fragment was created without arguments.
        val args = requireArguments()
        val photo = binding.photo
        // A missing name gives FIT_CENTER; a name that matches no ScaleType makes valueOf throw.
        photo.scaleType = ImageView.ScaleType.valueOf(args.getString(SCALE_TYPE) ?: ImageView.ScaleType.FIT_CENTER.name)
        // A missing flag reads as false, so the image is not zoomable.
        if (!args.getBoolean(ZOOMABLE)) {
            // Consumed here, so the photo view never sees the pinch.
            photo.setOnTouchListener { _, _ -> true }
        }
        // Glide is tied to this fragment, so the load follows its lifecycle.
        Glide.with(this).load(args.getString(IMAGE_URL)).into(photo)
        return binding.root
    }
}
