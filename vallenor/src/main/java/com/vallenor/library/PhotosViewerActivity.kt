package com.vallenor.library

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.ImageViewTarget
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.area.PhotoAlbumArea
import com.vallenor.library.model.Photo
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener
import com.github.chrisbanes.photoview.OnPhotoTapListener
import com.github.chrisbanes.photoview.PhotoView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A full-screen activity that shows a list of photos from Photo Albums
 */
class PhotosViewerActivity : LibAbstractActivity<LibApplication>() {

    var mPhotoAlbumArea : PhotoAlbumArea? = null

    private var mViewPager : ViewPager2? = null
    internal val albumIndex = MutableLiveData(-1)

    /**
     * Handler for hiding the action bar
     */
    private val handler: Handler = Handler()
    private val actionBarHidder = Runnable {
        mActionBar?.hide()
    }
    private fun hideActionBarDelayed() {
        // Any pending hide is dropped first so that each tap restarts the full delay instead of
        // adding another hide.
        handler.removeCallbacks(actionBarHidder)
        // This waits three seconds, the same length as AUTO_HIDE_DELAY_MILLIS.
        handler.postDelayed(actionBarHidder, (3 * 1000).toLong())
    }

    companion object {
        private val TAG : String = PhotosViewerActivity::class.java.simpleName
        private const val DEBUG = false

        /**
         * Time to wait before hiding the action bar, in milliseconds.
         */
        private const val AUTO_HIDE_DELAY_MILLIS = 3 * 1000
    }

    /**
     * Shows the action bar when a photo is tapped, then hides it again after a delay.
     */
    private val mOnPhotoTapListener = OnPhotoTapListener { view, _, _ ->
        mActionBar?.show()
        hideActionBarDelayed()
    }

    /**
     * Shows the action bar when the area outside a photo is tapped, then hides it again after a delay.
     */
    private val mOnOutsidePhotoTapListener = OnOutsidePhotoTapListener { photoView ->
        mActionBar?.show()
        hideActionBarDelayed()
    }

    @SuppressLint("MissingSuperCall")       // superclass init call is here!
    override fun onCreate(savedInstanceState: Bundle?) {
        // This call stands in for super.onCreate, and the second argument asks the base class to
        // set up the activity that way.
        super.initActivity(savedInstanceState, true)

        setContentView(R.layout.activity_photos_viewer)

        setUpIndicator()

        // Set up the ViewPager and its Adapter
        mViewPager = findViewById(R.id.panelpager)

        albumIndex.observe(this) {
            // The index can arrive before an area is set; without an area the adapter would fail
            // on its first item count, so those values are ignored.
            if (mPhotoAlbumArea == null)
                return@observe
            // The value -1 is the initial value and means the album is not loaded yet, so no pages
            // are built.
            if (it != -1) {
                title = mPhotoAlbumArea!!.title
                // Setting the adapter again on each new index rebuilds all pages, so the pager
                // always restarts from the item given by the album index.
                mViewPager!!.adapter = PhotosPagerAdapter(this)     // do this *before* setting currentItem so ViewPager can access Adapter
                mViewPager!!.currentItem = it!!
            }
        }
    }

    /**
     * Overrides menu item selection so we know when the home button has been pressed
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        // Returning false lets other menu items be handled elsewhere.
        return false
    }

    /**
     * Shows the home/up button in the action bar
     */
    override fun shouldDisplayHomeUp(): Boolean {
        return true
    }

    override fun onPause() {
        // The pending hide is removed so it cannot run while the activity is paused; onResume
        // schedules it again.
        handler.removeCallbacks(actionBarHidder)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        hideActionBarDelayed()
    }

    override fun setArea(newArea: AbstractArea) {
        super.setArea(newArea)

        // The cast throws if this activity is given any area other than a photo album.
        mPhotoAlbumArea = newArea as PhotoAlbumArea

        // With no entry index in the intent, viewing starts at the first photo.
        val entryIndex = intent.getIntExtra("com.vallenor.XTRA_ENTRY_INDEX", 0)

        if (mPhotoAlbumArea != null) {
            // Load the album off the main thread, then publish the starting index.
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    // Loading is skipped when the area is already loaded, so showing an area again
                    // does not fetch the album a second time.
                    if (!mPhotoAlbumArea!!.isLoaded) {
                        mPhotoAlbumArea!!.loadInitial()
                    }
                    // The value is posted rather than set because this runs on an IO thread; the
                    // observer then gets it on the main thread.
                    albumIndex.postValue(entryIndex)
                }
            }
        }
    }

    /**
     * Manages displaying photo slides
     */
    class PhotosPagerAdapter(private val activity: PhotosViewerActivity) : RecyclerView.Adapter<PhotosPagerAdapter.PhotoViewHolder>() {
        override fun getItemCount(): Int {
            return activity.mPhotoAlbumArea!!.entriesCount
        }

        override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
            holder.bindView(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
            val view = PhotoView(activity)
            view.scaleType = ImageView.ScaleType.FIT_CENTER
            view.setOnPhotoTapListener(activity.mOnPhotoTapListener)
            view.setOnOutsidePhotoTapListener(activity.mOnOutsidePhotoTapListener)
            view.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            return PhotoViewHolder(view)
        }

        inner class PhotoViewHolder (itemView: PhotoView) : RecyclerView.ViewHolder(itemView) {
            fun bindView(position: Int) {
                // The cast throws if an album entry is not a Photo.
                val photo = activity.mPhotoAlbumArea!!.entries[position] as Photo
                val view = object: ImageViewTarget<Drawable>(itemView as PhotoView) {
                    override fun setResource(resource: Drawable?) {
                        (itemView as PhotoView).setImageDrawable(resource)
                    }
                }
                // The target is kept as the view's tag so that it lives as long as the view while
                // Glide loads into it.
                itemView.setTag(view)
                Glide.with(activity)
                    .load(photo.imageURL)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(0.5f)
                    .into(view)
            }
        }
    }
}
