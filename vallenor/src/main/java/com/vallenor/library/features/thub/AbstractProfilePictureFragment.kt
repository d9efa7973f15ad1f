package com.vallenor.library.features.thub

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import arrow.core.Either
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.canhub.cropper.CropException
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.databinding.DialogImageSourceSelectBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.User
import com.vallenor.library.viewmodel.UserViewModel
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import java.io.File

/**
 * Base for screens that show the device user's avatar and name and let the user pick a new
 * picture. Subclasses must lay out views with ids profile_image, profile_image_control and
 * user_name, and decide in onProfileUriSelected what to do with the cropped image.
 */
abstract class AbstractProfilePictureFragment<A : AbstractArea> :
    AbstractFragment<A, ChurchActivity>(),
    View.OnClickListener {

    /**
     * Set in onViewCreated and used with !! afterwards, so it must not be touched before the view
     * exists.
     */
    protected var profileImageView: ImageView? = null
        private set

    private var profileControlButton: FloatingActionButton? = null

    protected var userNameView: TextView? = null
        private set

    private var hasPhoto = false

    /**
     * Filled in onAttach; reading viewModel before attach throws.
     */
    private var _viewModel: UserViewModel? = null

    protected val viewModel: UserViewModel
        get() = _viewModel!!

    /**
     * Kept as one instance so the same observer object is registered against each view lifecycle.
     */
    private val onUserChange: Observer<User?> = Observer { user ->
        updateUser(user)
    }

    private var outputUri: Uri? = null

    /**
     * This is the channel used by the image chooser implementation!
     */
    private val customCropImage = registerForActivityResult(CropImageContract()) { result ->
        if (result.isSuccessful) {
            // Use the returned uri.
            var uriContent = result.uriContent
            // Resolves the cropped result to a file path, asking for a unique name so repeated
            // crops do not reuse one file.
            val fileUri = result.getUriFilePath(requireContext(), true)
            // A content Uri is swapped for a file Uri built from that path, because
            // loadProfilePicture reads the image with File(uri.path).
            if (uriContent != null && uriContent.scheme?.contains("content") == true) {
                uriContent = Uri.Builder()
                    .scheme("file")
                    .appendPath(fileUri.toString())
                    .build()
            }
            // A successful result is expected to carry a Uri; a null one throws here.
            onProfileUriSelected(uriContent!!)
        } else {
            // An error occurred.
            if (result.error is CropException.Cancellation) {
                // Cancelling the cropper is reported as a normal outcome, not an error.
                requireView().also {
                    Snackbar.make(
                        it,
                        R.string.activity_thub_my_details_picture_taken_cancelled,
                        BaseTransientBottomBar.LENGTH_SHORT
                    ).show()
                }
            } else {
                // Any other failure is logged and shown as a generic error message.
                result.error?.printStackTrace()
                requireView().also {
                    Snackbar.make(
                        it,
                        R.string.activity_thub_my_details_picture_taken_error,
                        BaseTransientBottomBar.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * The system user's profile picture has changed so we must now observe this change and respond
     * by loading the new image.
     */
    private val onProfilePictureChange = Observer<Either<Bitmap?, File>?> { profilePicture ->
        profilePicture?.also { profileImageView!!.imageTintList = null }?.bimap({ bitmap ->
            Glide.with(this)
                .load(bitmap)
                .circleCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.ic_person_24)
                .transition(withCrossFade())
                .into(profileImageView!!)
        }, { file ->
            Glide.with(this)
                .load(file)
                .circleCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.ic_person_24)
                .transition(withCrossFade())
                .into(profileImageView!!)
        })
    }

    /**
     * Shows the tinted placeholder and switches the control button to its add-photo state, used
     * both when no avatar exists and when loading one fails.
     */
    protected open fun resetProfilePicture() {
        hasPhoto = false
        profileImageView!!.imageTintList = ColorStateList.valueOf(Color.parseColor("#181F36"))
        profileImageView!!.setImageResource(R.drawable.ic_person_24)
        profileControlButton!!.setImageResource(R.drawable.ic_add_a_photo_24)
        // tooltipText is only available from Android O onwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            profileControlButton!!.tooltipText =
                getString(R.string.activity_thub_my_details_picture_takephoto)
        }
    }

    /**
     * Expects a file Uri; only its path is read, so a content Uri here would not load.
     */
    protected fun loadProfilePicture(pictureUri: Uri) {
        // Caches are skipped so a picture saved to the same file shows its new content rather than
        // a stale copy.
        Glide.with(this)
            .load(File(pictureUri.path))
            .circleCrop()
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .placeholder(R.drawable.ic_person_24)
            .transition(withCrossFade())
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    // The placeholder tint is cleared so the photo keeps its own colours.
                    profileImageView!!.imageTintList = null
                    profileImageView!!.setImageDrawable(resource)
                }

                // A failed load falls back to the empty-avatar look.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    resetProfilePicture()
                }

                // Nothing holds the drawable, so there is nothing to release here.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    /**
     * @param context of this current content
     * @param selectorTitle is the title to use in the image source selector dialog
     * @param cropperTitle is the title to use in the image cropper
     * @param includeDocuments specified whether the source selector dialog should include a documents option
     * @param includeCamera specified whether the source selector dialog should include a camera option
     */
    private fun chooseProfileImage(
        context: Context,
        selectorTitle: CharSequence,
        cropperTitle: CharSequence,
        includeDocuments: Boolean,
        includeCamera: Boolean
    ) {
        // The selector dialog is shown only when both sources are enabled; with one or none the
        // cropper opens directly.
        if (includeCamera && includeDocuments) {
            val binding = DialogImageSourceSelectBinding.inflate(
                LayoutInflater.from(requireContext()),
                null,
                false
            )
            // Declared before the buttons so their listeners can close the dialog once it exists.
            var dialog: AlertDialog? = null
            binding.cameraButton.setOnClickListener {
                dialog?.dismiss()
                startCropper(cropperTitle, includeCamera = true, includeGallery = false)
            }
            binding.documentsButton.setOnClickListener {
                dialog?.dismiss()
                startCropper(cropperTitle, includeCamera = false, includeGallery = true)
            }
            // The dialog is assigned after the listeners are set; they only run after show, so it
            // is set by then.
            dialog = MaterialAlertDialogBuilder(requireActivity())
                .setTitle(selectorTitle)
                .setView(binding.root)
                .show()
        } else {
            // The documents flag is passed on as the gallery option.
            startCropper(cropperTitle, includeCamera, includeDocuments)
        }
    }

    /**
     * Launches the image cropper, either from the source selector dialog's buttons or directly when
     * only one source is included.
     * @param title of the cropper
     * @param includeCamera if the camera button should be available
     * @param includeGallery if the gallery button should be available
     */
    private fun startCropper(title: CharSequence, includeCamera: Boolean, includeGallery: Boolean) {
        // Crops to a square oval, at least 128 px each side, and asks for a 512 x 512 JPEG at
        // quality 90.
        customCropImage.launch(
            CropImageContractOptions(
                uri = null,
                cropImageOptions = CropImageOptions(
                    imageSourceIncludeGallery = includeGallery,
                    imageSourceIncludeCamera = includeCamera,
                    cropShape = CropImageView.CropShape.OVAL,
                    scaleType = CropImageView.ScaleType.FIT_CENTER,
                    guidelines = CropImageView.Guidelines.ON,
                    activityTitle = title,
                    autoZoomEnabled = true,
                    customOutputUri = null,
                    noOutputImage = false,
                    allowRotation = true,
                    allowFlipping = true,
                    outputCompressFormat = Bitmap.CompressFormat.JPEG,
                    allowCounterRotation = false,
                    fixAspectRatio = true,
                    aspectRatioX = 1,
                    aspectRatioY = 1,
                    borderLineColor = Color.argb(170, 255, 255, 255),
                    backgroundColor = Color.argb(119, 0, 0, 0),
                    initialCropWindowPaddingRatio = 0.1f,
                    borderLineThickness = 3f,
                    borderCornerThickness = 2f,
                    borderCornerLength = 14f,
                    borderCornerColor = Color.WHITE,
                    borderCornerOffset = 5f,
                    snapRadius = 3f,
                    touchRadius = 48f,
                    showCropOverlay = true,
                    multiTouchEnabled = true,
                    centerMoveEnabled = true,
                    guidelinesThickness = 1f,
                    guidelinesColor = Color.WHITE,
                    minCropWindowWidth = 128,
                    minCropWindowHeight = 128,
                    minCropResultWidth = 128,
                    minCropResultHeight = 128,
                    activityMenuIconColor = 0,
                    outputCompressQuality = 90,
                    outputRequestWidth = 512,
                    outputRequestHeight = 512,
                    initialCropWindowRectangle = null,
                    initialRotation = 0,
                    flipHorizontally = false,
                    flipVertically = false,
                    cropMenuCropButtonTitle = null,
                    cropMenuCropButtonIcon = 0,
                )
            )
        )
    }

    /**
     * Tell loading framework to update the image held in [profileImageView]
     */
    private fun updateProfilePicture() {
        // A null user or a blank URL both count as having no photo.
        val avatarImageUrl = THubManager.user?.avatarImageUrl
        hasPhoto = !avatarImageUrl.isNullOrBlank()
        if (hasPhoto) {
            // Memory and disk caches are bypassed so a changed avatar behind the same URL is
            // fetched again.
            Glide.with(this)
                .load(avatarImageUrl)
                .circleCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.ic_person_24)
                .transition(withCrossFade())
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        profileImageView!!.imageTintList = null
                        profileImageView!!.setImageDrawable(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        resetProfilePicture()
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        } else {
            resetProfilePicture()
        }
    }

    /**
     * Callback for recipients of an image Uri picked by user through chooser dialogs
     * @param profileUri is the location of the image to work with
     */
    protected abstract fun onProfileUriSelected(profileUri: Uri)

    /**
     * Called once the fragment is associated with its activity.
     *
     * @param context The activity the fragment is attached to
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The shared view model is taken from THubManager rather than created per fragment.
        _viewModel = THubManager.userViewModel
    }

    /**
     * @inheritDoc
     */
    override fun onClick(v: View) {
        // Only the picture control button is handled; other views passed here are ignored.
        if (v.id == R.id.profile_image_control) {
            chooseProfileImage(
                application!!,
                getString(R.string.activity_thub_my_details_picture_selector_title),
                getString(R.string.activity_thub_my_details_picture_cropper_title),
                includeDocuments = true,
                includeCamera = true,
            )
        }
    }

    /**
     * Called immediately after [onCreateView] has returned, but before any saved state has been restored in to the view.
     * @param view The View returned by [onCreateView]
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These must be set before the observers below, since their callbacks dereference the
        // views.
        profileImageView = view.findViewById(R.id.profile_image)
        profileControlButton = view.findViewById(R.id.profile_image_control)
        userNameView = view.findViewById(R.id.user_name)

        /**
         * Listen for changes to the user for this device.
         */
        viewModel.user.observe(viewLifecycleOwner, onUserChange)

        /**
         * Listen for changes to the local profile picture for this device.
         */
        viewModel.profilePicture.observe(viewLifecycleOwner, onProfilePictureChange)
        // Errors stay on screen until dismissed, showing the cause and message.
        viewModel.error.observe(viewLifecycleOwner) { errorResult ->
            if (errorResult != null) {
                Snackbar.make(
                    view,
                    "${errorResult.cause}: ${errorResult.message}",
                    BaseTransientBottomBar.LENGTH_INDEFINITE
                ).show()
            }
        }
    }

    /**
     * This is called back from the user lister for the user of this device.  See [onViewCreated]
     * @param user is the model object with the latest details of this device's user
     */
    protected open fun updateUser(user: User?) {
        // Every user update reloads the avatar from THubManager.user, not from the user argument.
        updateProfilePicture()

        val clickListener = this
        // The click listener is attached on each user update, so the button does nothing until the
        // first user value arrives.
        profileControlButton!!.setOnClickListener(clickListener)

        /**
         * The user or its [User.fullName] might be null or blank.
         */
        if (user?.fullName.isNullOrBlank()) {
            userNameView!!.setBackgroundColor(
                ResourcesCompat.getColor(resources, R.color.lighterGray, null)
            )
            // Spaces rather than an empty string, so the grey background has visible width.
            userNameView!!.text = "                 "
        } else {
            userNameView!!.setBackgroundColor(Color.TRANSPARENT)
            userNameView!!.text = user?.fullName
        }
    }

    companion object {
        private const val DEBUG = false
        private val TAG = AbstractProfilePictureFragment::class.java.simpleName
    }

}
