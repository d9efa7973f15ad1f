/*
 * Shows one image in a zoomable PhotoView, loaded by Glide from the URL extra, with the title
 * extra as the activity title. One main-thread handler holds one runnable that hides the action
 * bar. Every tap on or outside the photo shows the bar and restarts the 3-second countdown;
 * onResume starts the countdown and onPause cancels it. showImage builds the launching intent and
 * ignores calls without an activity or with a blank URL.
 */
package com.vallenor.library

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener
import com.github.chrisbanes.photoview.OnPhotoTapListener
import com.github.chrisbanes.photoview.PhotoView

/**
 * Full-screen zoomable image (extras [XTRA_IMAGE_URL] and [XTRA_IMAGE_TITLE]). A tap shows the
 * action bar, which hides itself again after a few seconds.
 */
open class ImageViewerActivity : LibAbstractActivity<LibApplication>() {

    private val handler = Handler(Looper.getMainLooper())
    private val actionBarHider = Runnable { mActionBar?.hide() }

    protected fun hideActionBarDelayed() {
        // Removing first keeps at most one hide pending. A tap 2 s into the countdown moves the
        // hide to 3 s after that tap instead of 1 s later.
        handler.removeCallbacks(actionBarHider)
        handler.postDelayed(actionBarHider, AUTO_HIDE_DELAY_MILLIS)
    }

    protected val mOnPhotoTapListener = OnPhotoTapListener { _, _, _ ->
        mActionBar?.show()
        hideActionBarDelayed()
    }

    protected val mOnOutsidePhotoTapListener = OnOutsidePhotoTapListener { _ ->
        mActionBar?.show()
        hideActionBarDelayed()
    }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        // initActivity calls super.onCreate itself; false skips selecting and observing a church.
        super.initActivity(savedInstanceState, false)
        setContentView(R.layout.activity_image_viewer)
        setUpIndicator()

        val photoView = findViewById<PhotoView>(R.id.image)
        photoView.setOnPhotoTapListener(mOnPhotoTapListener)
        photoView.setOnOutsidePhotoTapListener(mOnOutsidePhotoTapListener)

        title = intent.getStringExtra(XTRA_IMAGE_TITLE)
        val imageUrl = intent.getStringExtra(XTRA_IMAGE_URL)
        // A missing or blank URL leaves the PhotoView empty, while the title is still set above.
        if (!imageUrl.isNullOrBlank()) {
            Glide.with(this).load(imageUrl).into(photoView)
        }
    }

    override fun shouldDisplayHomeUp(): Boolean = true

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        hideActionBarDelayed()
    }

    override fun onPause() {
        // Cancelling here means a pending hide cannot run while the activity is paused; onResume
        // posts it again.
        handler.removeCallbacks(actionBarHider)
        super.onPause()
    }

    companion object {
        private const val AUTO_HIDE_DELAY_MILLIS = 3000L

        const val XTRA_IMAGE_URL = "com.vallenor.library.ImageViewerActivity.XTRA_IMAGE_URL"
        const val XTRA_IMAGE_TITLE = "com.vallenor.library.ImageViewerActivity.XTRA_IMAGE_TITLE"

        /**
         * Opens the viewer on the image.
         */
        @JvmStatic
        fun showImage(activity: Activity?, url: String?, title: String?) {
            if (activity == null || url.isNullOrBlank()) return
            val intent = Intent(activity, ImageViewerActivity::class.java)
            intent.putExtra(XTRA_IMAGE_URL, url)
            intent.putExtra(XTRA_IMAGE_TITLE, title)
            activity.startActivity(intent)
        }
    }
}
