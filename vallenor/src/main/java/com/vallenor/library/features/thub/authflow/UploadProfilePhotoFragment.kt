/*
 * Runs the sign-up step where the user picks a profile photo, previews it and uploads it. The base
 * class reports a picked image through onProfileUriSelected, which stores it in
 * newProfileImageUri; tapping upload passes that Uri to viewModel.updatePicture. Two view-model
 * observers react to the upload: one starts and stops the spinner as the network status changes,
 * and the other shows a dialog once the picture is saved. The binding and spinner exist only after
 * onCreateView, so onChurchChanged and both observers depend on the view having been created.
 */
package com.vallenor.library.features.thub.authflow

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.vallenor.library.R
import com.vallenor.library.area.UserProfileArea
import com.vallenor.library.databinding.FragmentThubSignupUploadProfilePicBinding
import com.vallenor.library.features.thub.AbstractProfilePictureFragment
import com.vallenor.library.features.thub.identity.LogoSpinningWheel
import com.vallenor.library.model.Church
import com.vallenor.library.util.NetworkState
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class UploadProfilePhotoFragment : AbstractProfilePictureFragment<UserProfileArea>() {
    companion object {
        private const val DEBUG = false
        private val TAG = UploadProfilePhotoFragment::class.java.simpleName

        /**
         * A null args bundle is assigned as is, so arguments stays null.
         */
        fun newInstance(args: Bundle? = null): UploadProfilePhotoFragment {
            val fragmentDeux = UploadProfilePhotoFragment()
            fragmentDeux.arguments = args
            return fragmentDeux
        }
    }

    private var _binding: FragmentThubSignupUploadProfilePicBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    private var _spinner: LogoSpinningWheel? = null
    /**
     * Created in onCreateView and not cleared in onDestroyView.
     */
    private val spinner get() = _spinner!!

    /**
     * Stays null until an image is picked, and while it is null an upload tap does nothing.
     */
    private var newProfileImageUri: Uri? = null


    /**
     * Applies the church theme colour to the upload button and image control, hands the church to
     * the spinner, and loads its logo circle-cropped; a null church leaves the views unchanged.
     */
    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        newChurch?.let {
            binding.uploadPhoto.setBackgroundColor(it.themeColor)
            binding.profileImageControl.setBackgroundColor(it.themeColor)
            spinner.setChurch(it)
            Glide.with(this).load(it.logoURL).circleCrop().into(binding.logo)
        }
    }

    /**
     * Remembers the picked image for the later upload and previews it through the inherited
     * loadProfilePicture.
     */
    override fun onProfileUriSelected(profileUri: Uri) {
        this.newProfileImageUri = profileUri
        loadProfilePicture(profileUri)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.upload_photo -> {
                newProfileImageUri?.let {
                    viewModel.updatePicture(it)
                }
            }

            // Skipping the upload simply navigates back; checkNotNull throws IllegalStateException
            // if owner is null.
            R.id.do_later -> {
                (checkNotNull(owner))?.onBackPressed()
            }

            else -> super.onClick(v)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentThubSignupUploadProfilePicBinding.inflate(inflater, container, false)

        binding.toolbar.title = null
        binding.toolbar.navigationIcon = null

        binding.toolbar.inflateMenu(R.menu.menu_user_login)
        // Every menu item click navigates back, and returning true marks the click as consumed.
        binding.toolbar.setOnMenuItemClickListener {
            checkNotNull(owner)?.onBackPressed()
            true
        }

        _spinner = LogoSpinningWheel(
            this,
            binding.waitSpinnerLayout,
            R.string.activity_user_signup_upload_profile_pic_spinner_message
        )

        binding.doLater.setOnClickListener(this)
        binding.uploadPhoto.setOnClickListener(this)

        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed,
        // matching the lifetime of _binding and the spinner.
        viewModel.networkStatus.observe(viewLifecycleOwner, onNetworkStateChange)
        viewModel.profilePictureSaved.observe(viewLifecycleOwner, onProfilePictureSaved)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Only RUNNING shows the spinner; every other status hides it.
     */
    private val onNetworkStateChange = Observer<NetworkState.Status> { status ->
        if (status == NetworkState.Status.RUNNING) {
            spinner.start()
        } else {
            spinner.stop()
        }
    }

    /**
     * Comparing with == true makes a null value behave like false, so no dialog appears.
     */
    private val onProfilePictureSaved = Observer<Boolean> { hasSaved ->
        if (hasSaved == true) {
            MaterialAlertDialogBuilder(requireContext()).apply {
                setTitle(R.string.activity_user_signup_upload_profile_pic_alert_title)
                setMessage(R.string.activity_user_signup_upload_profile_pic_alert_message)
                setNeutralButton(R.string.activity_user_signin_unexpected_error_dialog_neutral_button) { _, _ ->
                    (checkNotNull(owner)).onBackPressed()
                }
            }.also {
                // Because the dialog cannot be cancelled, its neutral button is the only way out,
                // and that button navigates back.
                checkNotNull(owner).showDialog(it).setCancelable(false)
            }
        }
    }
}
