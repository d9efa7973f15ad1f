/*
 * Base fragment for editing the signed-in user's profile. A subclass calls the five-argument
 * onCreateView with its own layout and cancel button id; that call binds the shared views, builds
 * a circular progress spinner, subscribes to the user view model's network status and error
 * streams, and fills in the avatar and name. onAttach takes the view model from THubManager, so it
 * is set before onCreateView needs it. The cancel button calls the owner's
 * userBottomSheetOnBackPressed, and the ok button calls commit, which subclasses can extend.
 */
package com.vallenor.library.features.thub

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import androidx.transition.TransitionInflater
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.UserDetailsArea
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.util.NetworkState
import com.vallenor.library.util.ThemeHelper
import com.vallenor.library.viewmodel.UserViewModel
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar

abstract class AbstractEditUserInfoFragment : AbstractFragment<UserDetailsArea, ChurchActivity>(), View.OnClickListener {
    // the common base class takes care of the following:
    // - show record of logged in user
    // - handle church changed UI event (handleChurchChanged())
    // - set up referenced views
    // - setup common listeners


    private val onParseErrorChange = object : Observer<ErrorResult> {
        // A null emission is ignored, so only a real ErrorResult produces a snackbar.
        override fun onChanged(errorResult: ErrorResult?) {
            if (errorResult != null) {
                showError(errorResult.cause, errorResult.message)
            }
        }
    }

    private val onNetworkStateChange = object : Observer<NetworkState.Status> {
        override fun onChanged(status: NetworkState.Status?) {
            // The spinner shows only while the status is RUNNING; every other status, including
            // null, hides it.
            if (NetworkState.Status.RUNNING == status) {
                showWaitSpinner()
            } else {
                hideWaitSpinner()
            }
        }
    }

    private var userNameView: TextView? = null
    private var campusTextView: TextView? = null
    private var saveButton: Button? = null
    private var cancelButton: Button? = null
    private var cpd: CircularProgressDrawable? = null
    private var waitSpinner: View? = null
    private var profileImageView: ImageView? = null
    private var viewModel: UserViewModel? = null
    /**
     * Kept so onClick can tell the cancel button apart, since each subclass layout supplies its
     * own id. It stays 0 until onCreateView sets it.
     */
    private var cancelId: Int = 0

    protected fun showError(
        reason: String?,
        message: String?
    ) {
        // For reason "Timeout" and message "Retry" this gives "Error: Timeout" and "Retry" on two
        // lines; a null argument prints as "null".
        val msg = String.format("Error: %1\$s\n%2\$s", reason, message)
        val sb = Snackbar.make(requireView(), msg, Snackbar.LENGTH_INDEFINITE) // set the length so app always see's this message
        // The empty action still gives the snackbar an OK button, which is the only way to dismiss
        // an indefinite snackbar.
        sb.setAction(R.string.ok) { /* nothing */ }
        sb.show()
    }

    protected fun getCancelButton(): Button? {
        return cancelButton
    }

    protected fun getProfileImageView(): ImageView? {
        return profileImageView
    }

    protected fun getViewModel(): UserViewModel? {
        return viewModel
    }

    protected val userViewModel: UserViewModel?
        get() = viewModel

    /**
     * The JvmName keeps this function's JVM name apart from the getter generated for the
     * userViewModel property, whose default name would be the same.
     */
    @JvmName("getUserViewModelFn")
    protected fun getUserViewModel(): UserViewModel? {
        return viewModel
    }

    /**
     * The save button, hidden by subclasses when there is nothing to edit.
     */
    protected fun getEditButton(): Button? {
        return saveButton
    }

    protected fun showErrorDialog(title: String?, message: String?) {
        // If owner is null, no dialog is shown and nothing else happens.
        owner?.showDialog(
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
        )
    }

    /**
     * For subclasses that save without the view model: ends the pending edits and shows the
     * spinner until [finishCommit].
     */
    protected fun startCommit() {
        // The spinner started here is not stopped by this method; the caller must call
        // finishCommit when the save ends.
        DeviceUtil.hideSoftKeyboard(owner)
        owner?.currentFocus?.clearFocus()
        showWaitSpinner()
    }

    /**
     * Hides the spinner and goes back to the details panel.
     */
    protected fun finishCommit() {
        hideWaitSpinner()
        showInfoPanel()
    }

    override fun handleChurchChanged(newChurch: Church?) {
        super.handleChurchChanged(newChurch)
        if (newChurch != null) {
            // A null church leaves the previous name on screen.
            campusTextView!!.text = newChurch.name
        }
    }

    /**
     * Valid only after onCreateView has created cpd and waitSpinner; earlier calls fail on the
     * non-null assertions.
     */
    protected fun showWaitSpinner() {
        waitSpinner!!.visibility = View.VISIBLE
        cpd!!.start()
    }

    protected fun hideWaitSpinner() {
        cpd!!.stop()
        waitSpinner!!.visibility = View.GONE
    }

    private fun showInfoPanel() {
        DeviceUtil.hideSoftKeyboard(owner)
        // Requires the fragment to be attached, since owner is asserted non-null.
        owner!!.userBottomSheetOnBackPressed()
    }

    /**
     * The base version only dismisses the keyboard and clears focus, so any pending text edit is
     * finished; an override can call super to get this before saving.
     */
    protected open fun commit() {
        DeviceUtil.hideSoftKeyboard(owner)
        val currentFocus = owner!!.currentFocus
        currentFocus?.clearFocus()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel = THubManager.userViewModel
    }

    override fun onClick(v: View) {
        val id = v.id;
        // The cancel id is checked first, so a layout that passes R.id.ok as its cancel id gets
        // cancel behaviour for that button.
        if (id == cancelId) {
            showInfoPanel()
        } else if (id == R.id.ok) {
            commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transition =
            TransitionInflater.from(requireContext()).inflateTransition(R.transition.edit_user_profile)
        // The same transition runs for both entering and returning, so the shared elements animate
        // back the way they came.
        sharedElementEnterTransition = transition
        sharedElementReturnTransition = transition
    }

    /**
     * This is not an override. A subclass calls it from its own onCreateView to get the shared
     * setup.
     */
    fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
        layoutId: Int, cancelId: Int
    ): View {
        val root = inflater.inflate(layoutId, container, false)
        waitSpinner = root.findViewById(com.vallenor.library.R.id.waitSpinner)
        val waitSpinnerImage = waitSpinner!!.findViewById<ImageView>(com.vallenor.library.R.id.waitSpinnerImage)
        cpd = CircularProgressDrawable(requireContext())
        cpd!!.setColorSchemeColors(
            resources.getColor(R.color.cyvaroTHubPrimary),
            resources.getColor(R.color.cyvaroTHubSecondary)
        )
        cpd!!.setStrokeWidth(ThemeHelper.dipToPixels(4f))
        waitSpinnerImage.background = cpd
        // The spinner starts hidden and appears only through showWaitSpinner, from a RUNNING
        // status or from startCommit.
        waitSpinner!!.visibility = View.GONE

        profileImageView = root.findViewById(com.vallenor.library.R.id.profile_image)
        userNameView = root.findViewById(com.vallenor.library.R.id.user_name)
        campusTextView = root.findViewById(com.vallenor.library.R.id.church_name)
        this.cancelId = cancelId
        cancelButton = root.findViewById(cancelId)
        saveButton = root.findViewById(com.vallenor.library.R.id.ok)
        cancelButton!!.setOnClickListener(this)
        saveButton!!.setOnClickListener(this)
        // Observing with viewLifecycleOwner ends both subscriptions when the view is destroyed, so
        // a recreated view subscribes again without duplicate callbacks.
        viewModel!!.networkStatus
            .observe(viewLifecycleOwner, onNetworkStateChange)
        viewModel!!.error.observe(viewLifecycleOwner, onParseErrorChange)

        // set the displayed user info
        val user = THubManager.user
        // Asserts that THubManager holds a user; with no user this throws.
        val avatarImageUrl = user!!.avatarImageUrl

        if (!avatarImageUrl.isNullOrBlank()) {
            // With both the memory cache and the disk cache turned off, every view creation
            // fetches the avatar again, so a new image at the same URL shows up.
            Glide.with(this)
                .load(user.avatarImageUrl)
                .circleCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(com.vallenor.library.R.drawable.ic_person_24)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        // Clearing the tint lets the photo show in its own colours instead of with
                        // any tint meant for the icon.
                        getProfileImageView()!!.imageTintList = null
                        getProfileImageView()!!.setImageDrawable(resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        // this is called when imageView is cleared on lifecycle call or for
                        // some applications when a fallback drawable should be displayed
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        // A failed load falls back to the same person icon used as the
                        // placeholder.
                        getProfileImageView()!!.setImageResource(com.vallenor.library.R.drawable.ic_person_24)
                    }
                })
        } else {
            // A null or blank URL skips Glide and shows the default icon directly.
            profileImageView!!.setImageResource(com.vallenor.library.R.drawable.ic_person_24)
        }
        userNameView!!.text = user.fullName
        return root
    }

    companion object {
        private val TAG = AbstractEditUserInfoFragment::class.java.simpleName
        private const val DEBUG = false
    }
}
