package com.vallenor.library.features.thub

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.databinding.FragmentForgotPasswordBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.thub.authflow.THubAuthContainerFlowFragment
import com.vallenor.library.features.thub.identity.LogoSpinningWheel
import com.vallenor.library.model.Church
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.util.NetworkState
import com.vallenor.library.util.Utils
import com.vallenor.library.view.ClearErrorTextWatcher
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screen for requesting a password reset by email. It also handles the Done action from the email
 * field.
 */
class ForgotPasswordFragment : AbstractFragment<AbstractArea, ChurchActivity>(), TextView.OnEditorActionListener {
	private var _binding: FragmentForgotPasswordBinding? = null
	/**
	 * Valid only between onCreateView and onDestroyView. Outside that window the !! throws
	 * NullPointerException.
	 */
	private val binding get() = _binding!!

	/** Reference to hang on to the spinner wheel */
	private var _spinner: LogoSpinningWheel? = null
	/**
	 * Same lifetime as binding. It is created in onCreateView and cleared in onDestroyView.
	 */
	private val spinner: LogoSpinningWheel get() = _spinner!!

	// Monitors and reports state of network communication
	val networkStatus = MutableLiveData(NetworkState.Status.IDLE)

	/** The running reset request, tied to the view's lifetime */
	private var resetJob: Job? = null


	//  We assume the church has just been switched and change our theme colors to match
	override fun onChurchChanged(newChurch: Church?) {
		// Reads binding and spinner, so it must only run while the view exists. A null church
		// leaves the current colors and logo as they are.
		super.onChurchChanged(newChurch)

		// Bail if we don't have a church
		if (newChurch == null) return

		// Force our colors to match this church
		themeHelper.setChurchThemeColor(binding.title)
		binding.resetPassword.setBackgroundColor(newChurch.themeColor)
		spinner.setChurch(newChurch)

		// Set the logo to match
		Glide.with(this).load(newChurch.logoURL).circleCrop().into(binding.logo)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		_binding = FragmentForgotPasswordBinding.inflate(inflater, container, false)

		//  Set up the toolbar with our custom menu layout
		binding.toolbar.title = null
		binding.toolbar.navigationIcon = null
		binding.toolbar.inflateMenu(R.menu.menu_user_login)
		// Every menu item closes the sheet, since the clicked item is ignored.
		binding.toolbar.setOnMenuItemClickListener { _ ->
			//  Hide the keyboard if the user chooses to close this bottom sheet
			DeviceUtil.hideSoftKeyboard(activity)

			//  Close the window
			owner!!.closeUserBottomSheet()

			//  We handled the click
			true
		}

		//  All we need for the spinning wheel
		_spinner = LogoSpinningWheel(this, binding.waitSpinnerLayout, R.string.activity_user_signin_reset_password_spinner_message)

		//  Clear any error on the email field when its text changes
		binding.emailText.addTextChangedListener(ClearErrorTextWatcher(binding.email))

		//  Set up the initial focus field
		binding.email.requestFocus()

		//  If they hit Done on the field and there isn't a problem we'll go ahead with the password reset.
		binding.emailText.setOnEditorActionListener(this)

		//  If they click the reset button go ahead and try to reset the password
		binding.resetPassword.setOnClickListener { doResetPassword() }

		return binding.root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Drop view references so the destroyed hierarchy is not held. Later access through the
		// getters throws.
		resetJob?.cancel()
		resetJob = null
		_binding = null
		_spinner = null
	}

	/**
	 * Only Done from email_text is handled. Returning true even on a validation error keeps the
	 * IME from running its default action.
	 */
	override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
		//  Check if this is a Done button from our email field
		if (actionId == EditorInfo.IME_ACTION_DONE && v.id == R.id.email_text) {
			//  Before anything let's make sure there's something in the field
			val email = binding.emailText.text.toString()

			// Blank is checked before format, so an empty or whitespace-only entry gets the
			// required-field message rather than the format one.
			if (email.isBlank()) {
				binding.email.error = getString(R.string.activity_thub_signup_error_required_field)
			} else if (!Utils.isEmailValid(email)) {
				binding.email.error = getString(R.string.email_validation_error)
			} else {
				//  We have a valid email format
				//  Hide the keyboard and disable the button while we do the work
				DeviceUtil.hideSoftKeyboard(binding.email.editText, owner)
				binding.email.clearFocus()
				// Blocks a second submit from the button while the request is being started.
				binding.resetPassword.isClickable = false

				//  Let the reset password kick off
				resetPassword()
			}

			//  We handled the IME event
			return true
		}

		//  This wasn't something we handled.
		return false
	}

	/** First step is to validate we have an email address */
	private fun doResetPassword() {
		//  Looks like they hit the reset button, verify there's actually an email address
		//  and a reasonable email format.
		val email = binding.email.editText!!.text.toString()

		// Same checks and order as onEditorAction, so Done and the button behave alike.
		if (email.isBlank()) {
			binding.email.error = getString(R.string.activity_thub_signup_error_required_field)
		} else if (!Utils.isEmailValid(email)) {
			binding.email.error = getString(R.string.email_validation_error)
		} else {
			//  We have an email address that seems valid
			//  Hide the keyboard and disable the button while we do the work
			DeviceUtil.hideSoftKeyboard(binding.email.editText, owner)
			binding.email.clearFocus()
			binding.resetPassword.isClickable = false

			//  Let the password reset kick off
			resetPassword()
		}
	}


	/** Initiate the password reset process with the server for the current email address */
	private fun resetPassword() {
		//  Run the work in a coroutine on the main thread
		resetJob?.cancel()
		resetJob = CoroutineScope(Dispatchers.Main).launch {
			//  Kick off the wait animation as this may take a moment to display the box
			startWaitAnimation()
			val email = binding.emailText.text.toString()

			//  Use the repository to run the password reset on the server
			withContext(Dispatchers.IO + NonCancellable) {
				// The result is not examined, so the same dialog follows any call that returns. If
				// this throws, the coroutine ends before the dialog.
				THubRepository.resetPassword(email)
			}

			//  The reset request with the server completed, show the dialog
			owner!!.showDialog(MaterialAlertDialogBuilder(requireContext())
				.setTitle(R.string.activity_thub_forgot_password_dialog_title)
				.setMessage(R.string.activity_thub_forgot_password_dialog_message)
				.setNeutralButton(R.string.activity_magic_link_callback_authenticating_dialog_ok_button) { _, _ ->
					//  Shut off the spinner
					spinner.stop()

					//  Close this fragment and open the signin/signup flow
					owner?.onBackPressed()
					// Back is pressed first to close this screen. The view model is then put into
					// sign-in before the auth flow opens, and this fragment's arguments are passed
					// along. The dialog is not cancelable, so only this button leaves.
					THubAuthContainerFlowFragment.getTHubAuthFlowViewModel(owner!!).startSignIn()
					owner?.openTHubAuthFlow(arguments)
				})
				.setCancelable(false)
		}
	}

	/** We're going to attempt the password reset, swap to the wait animation */
	private fun startWaitAnimation() {
		// Field and button become unfocusable and unclickable while the spinner shows. Nothing
		// here restores them, and the dialog's button closes this screen instead.
		binding.email.clearFocus()
		binding.email.isFocusable = false
		binding.email.isClickable = false
		binding.resetPassword.clearFocus()
		binding.resetPassword.isFocusable = false
		binding.resetPassword.isClickable = false

		//  Start the logo wheel
		spinner.start()
	}

	companion object {
		//  Some constants
		private const val DEBUG = false
		private val TAG = ForgotPasswordFragment::class.java.simpleName


		/** Create a new instance of this class */
		fun newInstance(args: Bundle? = null): ForgotPasswordFragment {
			// Args become the fragment arguments and are later forwarded to openTHubAuthFlow.
			val fragment = ForgotPasswordFragment()
			fragment.arguments = args
			return fragment
		}
	}
}
