/*
 * Runs a one-shot gallery pick and returns the result through an activity result. onCreate reads
 * the options, which default to allowing videos with no cropping, and launches a system pick on
 * first creation. onPicked receives the chosen Uri and either finishes straight away with a video
 * or image item, or sends an image through the cropper when crop options are set. Every path ends
 * in finishWith, which stores the item under a private key that PickMedia.parseResult reads back.
 * Both launchers are registered as property initializers so they exist before the activity starts.
 */
package com.vallenor.library.features.common.mediapicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import kotlinx.parcelize.Parcelize

/**
 * Lets the user pick an image (or, when allowed, a video) from the device's gallery; an image is
 * then cropped when crop options are given. The result is a [MediaItem], or null when cancelled.
 * Start it through the [PickMedia] contract.
 */
class MediaPickerActivity : LibAbstractActivity<LibApplication>() {

    /**
     * What may be picked and how images are cropped.
     */
    @Parcelize
    class MediaPickerOptions(
        private var allowTypeGiphy: Boolean = true,
        private var allowTypeVideo: Boolean = true,
        private var cropOptions: CropImageOptions? = null
    ) : Parcelable {
        /**
         * The options are mutable so a caller can adjust them before handing them to the PickMedia
         * contract.
         */
        fun setAllowTypeGiphy(allow: Boolean) {
            allowTypeGiphy = allow
        }

        fun setAllowTypeVideo(allow: Boolean) {
            allowTypeVideo = allow
        }

        fun setCropOptions(options: CropImageOptions?) {
            cropOptions = options
        }

        fun isAllowTypeGiphy(): Boolean = allowTypeGiphy

        fun isAllowTypeVideo(): Boolean = allowTypeVideo

        fun getCropOptions(): CropImageOptions? = cropOptions
    }

    /**
     * Starts the picker with some options and returns the picked media.
     */
    class PickMedia : ActivityResultContract<MediaPickerOptions, MediaItem?>() {
        /**
         * The options travel as a parcelable extra under a private key; getOptions reads it back
         * in onCreate.
         */
        override fun createIntent(context: Context, input: MediaPickerOptions): Intent {
            return Intent(context, MediaPickerActivity::class.java).putExtra(XTRA_OPTIONS, input)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): MediaItem? {
            // A cancelled pick, a back press or a result without data all become null.
            if (resultCode != Activity.RESULT_OK || intent == null) return null
            return getMediaItem(intent)
        }
    }

    /**
     * Assigned in onCreate, which runs before any launcher callback below reads it.
     */
    private lateinit var options: MediaPickerOptions

    // Picks from the MediaStore, whose item URIs have the DATA column (the file) that the chat upload reads.
    private val pickDocument: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onPicked(if (result.resultCode == Activity.RESULT_OK) result.data?.data else null)
        }

    /**
     * The cropper reports the cropped image's content Uri; a failed or cancelled crop yields null
     * and the picker finishes as cancelled.
     */
    private val cropImage = registerForActivityResult(CropImageContract()) { result ->
        val uri = if (result.isSuccessful) result.uriContent else null
        if (uri != null) {
            finishWith(MediaItem(MediaItem.MediaType.IMAGE, imageUri = uri))
        } else {
            finishWith(null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        initActivity(savedInstanceState, false)
        // A missing extra gives the defaults: videos allowed and no cropping.
        options = getOptions(intent) ?: MediaPickerOptions()
        // Only on first creation: after recreation the pending pick result is delivered to the
        // re-registered launcher, and launching again would open a second picker.
        if (savedInstanceState == null) {
            val types = if (options.isAllowTypeVideo()) "image/* video/*" else "image/*"
            pickDocument.launch(Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, types))
        }
    }

    private fun onPicked(uri: Uri?) {
        if (uri == null) {
            finishWith(null)
            return
        }
        // An unknown type becomes "", which falls through to the image branches.
        val mimeType = contentResolver.getType(uri) ?: ""
        val cropOptions = options.getCropOptions()
        // For example, "video/mp4" finishes as VIDEO even when crop options exist, because videos
        // are never cropped; "image/jpeg" with crop options goes to the cropper, and without them
        // it finishes as IMAGE.
        when {
            mimeType.startsWith("video/") -> finishWith(MediaItem(MediaItem.MediaType.VIDEO, imageUri = uri))
            cropOptions != null -> cropImage.launch(CropImageContractOptions(uri, cropOptions))
            else -> finishWith(MediaItem(MediaItem.MediaType.IMAGE, imageUri = uri))
        }
    }

    /**
     * The result is set before finish(), so the caller receives RESULT_OK with the item, or
     * RESULT_CANCELED for null.
     */
    private fun finishWith(item: MediaItem?) {
        if (item != null) {
            setResult(Activity.RESULT_OK, Intent().putExtra(XTRA_MEDIA_ITEM, item))
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        private const val XTRA_OPTIONS = "MediaPickerActivity.XTRA_OPTIONS"
        private const val XTRA_MEDIA_ITEM = "MediaPickerActivity.XTRA_MEDIA_ITEM"

        /**
         * From API 33 the typed getParcelableExtra is used; older versions need the untyped form,
         * which is deprecated, hence the suppression.
         */
        @Suppress("DEPRECATION")
        private fun getOptions(intent: Intent): MediaPickerOptions? =
            if (Build.VERSION.SDK_INT >= 33) {
                intent.getParcelableExtra(XTRA_OPTIONS, MediaPickerOptions::class.java)
            } else {
                intent.getParcelableExtra(XTRA_OPTIONS)
            }

        /**
         * The same version split as getOptions, for the returned item.
         */
        @Suppress("DEPRECATION")
        private fun getMediaItem(intent: Intent): MediaItem? =
            if (Build.VERSION.SDK_INT >= 33) {
                intent.getParcelableExtra(XTRA_MEDIA_ITEM, MediaItem::class.java)
            } else {
                intent.getParcelableExtra(XTRA_MEDIA_ITEM)
            }
    }
}
