/*
 * Shows one form that serves both email/password sign-in and sign-up, and switches between them
 * based on the mode held in a THubAuthFlowViewModel obtained through
 * THubAuthContainerFlowFragment. onCreateView gets that view model, observes its mode and
 * phone-region flags, and routes editor actions and clicks back into this class. Every mode change
 * goes through updateUI, which empties both fields and relabels the screen. applyChurch applies
 * theme colours and social-login flags, then reapplies the current mode. Submitting validates
 * locally before passing the credentials to the view model, and the binding exists only between
 * onCreateView and onDestroyView.
 */
package com.vallenor.library.features.thub.authflow

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.Observer
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.databinding.FragmentThubSignInUpBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.thub.identity.IdentityRegistry
import com.vallenor.library.features.thub.identity.LoginIdentityProvider
import com.vallenor.library.model.Church
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.util.Utils
import com.vallenor.library.view.ClearErrorTextWatcher
import com.cyvaro.kmm.thub.TCMTHubAuthFlowManager
import java.util.Locale

class THubSignInUpFragment : AbstractFragment<AbstractArea, ChurchActivity>(), 
    LoginIdentityProvider.LoginFragment, View.OnClickListener, TextView.OnEditorActionListener {

    private var _binding: FragmentThubSignInUpBinding? = null
    /**
     * checkNotNull throws IllegalStateException when no view exists, so anything touching the
     * binding must run only between onCreateView and onDestroyView.
     */
    private val binding get() = checkNotNull(_binding)
    private var _vm: THubAuthFlowViewModel? = null
    /**
     * The view model is set only in onCreateView, so any earlier call that reaches vm throws.
     */
    private val vm get() = checkNotNull(_vm)
    /**
     * Both flags start false and are set only by applyChurch, and setSignInUI and setSignUpUI read
     * them to decide on the social buttons.
     */
    private var isFaceBookLoginEnabled = false
    private var isGoogleLoginEnabled = false
    /**
     * Each emitted mode rebuilds the form, which also discards whatever the user had typed.
     */
    private val modeObserver = Observer<TCMTHubAuthFlowManager.TCMAuthStateMode> {
        updateUI(it)
    }
    private val isValidPhoneRegionObserver = Observer<Boolean> {
        // A null value counts as hidden, because only true shows the phone option.
        binding.signInUpPhoneVerification.visibility = if (it == true) View.VISIBLE else View.GONE
    }

    override fun applyChurch(newChurch: Church?) {
        super.applyChurch(newChurch)

        // A null church leaves the colours and social flags unchanged. Otherwise the flags are
        // stored first and updateUI is called afterwards, so the social buttons reflect them; this
        // also clears both fields.
        newChurch?.let {
            binding.actionButton.setBackgroundColor(newChurch.themeColor)
            binding.signInUpMessage.setTextColor(newChurch.themeColor)
            themeHelper.setChurchInputLayoutThemeColor(binding.email, binding.password)
            themeHelper.setChurchThemeColor(binding.title)
            isFaceBookLoginEnabled = newChurch.isFacebookLoginEnabled
            isGoogleLoginEnabled = newChurch.isGoogleLoginEnabled
            updateUI(vm.mode.value)
        }
    }

    /**
     * Process the action when the user click "sign in" or enter return after the password
     * Validate the information, and process the login
     */
    private fun doAction() {
        // Validation runs with the password check on, so nothing reaches the view model while
        // either field has an error.
        if (validateForm(true)) {
            // The values are read through the layouts' editText, while validateForm reads the
            // emailText and passwordText views.
            val email = binding.email.editText!!.text.toString()
            val password = binding.password.editText!!.text.toString()
            vm.doLoginEmailPassword(email, password)
        }
    }

    /**
     * Display UI stuff on the screen to create a SIGN IN Form
     */
    private fun setSignInUI() {
        binding.title.text = getString(R.string.activity_thub_user_signin_title)
        binding.signInUpMessage.text = getString(R.string.activity_thub_user_signin_message)
        binding.signInUpPhoneVerification.text =
            getString(R.string.activity_thub_user_signin_phone_verification)
        binding.signInUpEmailedLink.text = getString(R.string.activity_thub_user_signin_emailed_link)
        binding.actionButton.text = getString(R.string.activity_thub_user_signin_action_button)
        binding.forgotPassword.text = getString(R.string.activity_thub_user_signin_forgot_password_button)
        // Made visible here because the sign-up form sets it to INVISIBLE.
        binding.forgotPassword.visibility = View.VISIBLE

        // The social buttons are only ever shown by this method. When a flag is false, the button
        // keeps whatever visibility it already had.
        if (isGoogleLoginEnabled) {
            binding.signInUpGoogle.visibility = View.VISIBLE
            binding.signInUpGoogle.text = getString(R.string.activity_thub_user_signin_google)
        }

        if (isFaceBookLoginEnabled) {
            binding.signInUpFacebook.visibility = View.VISIBLE
            binding.signInUpFacebook.text = getString(R.string.activity_thub_user_signin_facebook)
        }
    }

    /**
     * Display UI stuff on the screen to create a SIGN UP Form
     */
    private fun setSignUpUI() {
        binding.title.text = getString(R.string.activity_thub_user_signup_title)
        binding.signInUpMessage.text = getString(R.string.activity_thub_user_signup_message)
        binding.signInUpPhoneVerification.text =
            getString(R.string.activity_thub_user_signup_phone_verification)
        binding.signInUpEmailedLink.text = getString(R.string.activity_thub_user_signup_emailed_link)
        binding.signInUpFacebook.text = getString(R.string.activity_thub_user_signup_facebook)
        binding.actionButton.text = getString(R.string.activity_thub_user_signup_action_button)
        // INVISIBLE keeps the button's space in the layout, so switching modes does not shift the
        // rows below it.
        binding.forgotPassword.visibility = View.INVISIBLE

        // In sign-up the social buttons are hidden, and onClick ignores them in any mode other
        // than SIGNIN.
        if (isGoogleLoginEnabled) {
            binding.signInUpGoogle.text = getString(R.string.activity_thub_user_signup_google)
            binding.signInUpGoogle.visibility = View.GONE
        }

        if (isFaceBookLoginEnabled) {
            binding.signInUpFacebook.text = getString(R.string.activity_thub_user_signin_facebook)
            binding.signInUpFacebook.visibility = View.GONE
        }
    }

    /**
     * Display the requested mode on screen
     *
     * @param updatedMode the new mode to display SIGN IN / SIGN UP
     */
    private fun updateUI(updatedMode: TCMTHubAuthFlowManager.TCMAuthStateMode?) {
        // ALWAYS clear the email text
        binding.email.editText!!.text.clear()
        // ALWAYS clear the password text
        binding.password.editText!!.text.clear()

        // A null mode, for example before the view model has published one, falls into the else
        // branch and shows sign-in.
        when (updatedMode) {
            TCMTHubAuthFlowManager.TCMAuthStateMode.SIGNUP -> {
                setSignUpUI()
            }
            else ->  // SIGN IN
                setSignInUI()
        }
    }

    /**
     * Validate the login/sign-in form,
     * Display errors if needed
     * Hide the keyboard if everything is good and the password was checked
     *
     * @return true if everything is valid
     */
    private fun validateForm(checkPasswordField: Boolean): Boolean {
        // The email checks are exclusive: a blank value gets the required-field error, and only a
        // non-blank value is checked with Utils.isEmailValid. If both fields are blank and
        // checkPasswordField is true, both errors are set and false is returned; with false, only
        // the email is checked.
        var email = binding.emailText.text.toString()
        val password = binding.passwordText.text.toString()
        var hasError = false
        when {
            email.isBlank() -> {
                binding.email.error =
                    getString(R.string.activity_thub_signup_error_required_field)
                hasError = true
            }
            Utils.isEmailValid(email) -> {
                // valid email
            }
            else -> {
                binding.email.error = getString(R.string.email_validation_error)
                hasError = true
            }
        }
        if (checkPasswordField && password.isBlank()) {
            binding.password.error = getString(R.string.activity_thub_signup_error_required_field)
            hasError = true
        }
        // The keyboard is hidden and focus cleared only after a full check that found no errors.
        if (checkPasswordField && !hasError) {
            DeviceUtil.hideSoftKeyboard(binding.email.editText, owner)
            DeviceUtil.hideSoftKeyboard(binding.password.editText, owner)
            binding.email.clearFocus()
            binding.password.clearFocus()
        }
        return !hasError
    }

    /**
     * {@inheritDoc}
     */
    override fun onClick(v: View) {
        // The social-button branches unwrap mode.value with !!, so a tap before the view model has
        // a mode throws.
        when (v.id) {
            R.id.sign_in_up_phone_verification -> vm.startPhoneSignIn()
            R.id.sign_in_up_emailed_link -> vm.startEmailSignIn()
            R.id.forgot_password -> {
                owner!!.openForgotPassword(arguments)
            }
            R.id.sign_in_up_google -> {
                when (vm.mode.value!!) {
                    TCMTHubAuthFlowManager.TCMAuthStateMode.SIGNIN ->
                        IdentityRegistry.GOOGLE_OAUTH2.startLogin(owner!!, arguments)
                    else -> {
                        // Only handled for SIGN IN, so just ignore
                    }
                }
            }
            R.id.sign_in_up_facebook -> when (vm.mode.value!!) {
                TCMTHubAuthFlowManager.TCMAuthStateMode.SIGNIN ->
                    IdentityRegistry.FACEBOOK_OAUTH2.startLogin(owner!!, arguments)
                else -> {
                    // Only handled for SIGN IN, so just ignore
                }
            }
            R.id.action_button -> doAction()
            R.id.sign_in_up_message -> {
                // Any mode other than SIGNIN, including null, switches to SIGNIN. The mode
                // observer then redraws the form through updateUI.
                vm.updateMode(
                    if (vm.mode.value ==
                        TCMTHubAuthFlowManager.TCMAuthStateMode.SIGNIN
                    )
                        TCMTHubAuthFlowManager.TCMAuthStateMode.SIGNUP
                    else TCMTHubAuthFlowManager.TCMAuthStateMode.SIGNIN
                )
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false, because the fragment returns the root and the
        // framework attaches it.
        _binding = FragmentThubSignInUpBinding.inflate(inflater, container, false)

        // The view model comes from the owner activity through the container fragment, so
        // fragments with the same owner share the mode and phone-region state.
        _vm = THubAuthContainerFlowFragment.getTHubAuthFlowViewModel(owner!!)

        // Observing with viewLifecycleOwner stops the callbacks when the view is destroyed, before
        // _binding is cleared. LiveData delivers any value it already holds, so updateUI runs
        // right away if a mode is set.
        vm.mode.observe(viewLifecycleOwner, modeObserver)
        vm.isValidPhoneRegion.observe(viewLifecycleOwner, isValidPhoneRegionObserver)
        // Asks the view model to judge the device locale's country code. The answer arrives
        // through isValidPhoneRegion and toggles the phone option.
        vm.isPhoneRegionValid(Locale.getDefault().country)

        // If a layout has no editText, its error clearing and editor actions are skipped.
        binding.email.editText?.also {
            it.addTextChangedListener(ClearErrorTextWatcher(binding.email))
            it.setOnEditorActionListener(this)
        }

        binding.password.editText?.also {
            it.addTextChangedListener(ClearErrorTextWatcher(binding.password))
            it.setOnEditorActionListener(this)
        }

        binding.actionButton.setOnClickListener(this)
        binding.signInUpMessage.setOnClickListener(this)
        binding.signInUpGoogle.setOnClickListener(this)
        binding.signInUpFacebook.setOnClickListener(this)
        binding.signInUpEmailedLink.setOnClickListener(this)
        binding.signInUpPhoneVerification.setOnClickListener(this)
        binding.forgotPassword.setOnClickListener(this)

        return binding.root
    }

    /**
     * {@inheritDoc}
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding here means any later use of binding throws until the view is
        // recreated.
        _binding = null
    }

    /**
     * {@inheritDoc}
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        when (v.id) {
            // On NEXT in the email field, only the email is validated and focus moves on only when
            // it is valid. Returning true consumes the action either way, so the keyboard does not
            // move focus by itself.
            R.id.email_text -> if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if (validateForm(false)) binding.password.requestFocus()
                return true
            }
            // DONE in the password field submits just like the action button.
            R.id.password_text -> if (actionId == EditorInfo.IME_ACTION_DONE) {
                doAction()
                return true
            }
        }
        // Other fields and other IME actions fall through to the default handling.
        return false
    }

    /**
     * {@inheritDoc}
     */
    override fun stopWaitAnimation() {
        TODO("Not yet implemented")
    }

    companion object {
        private val TAG: String = THubSignInUpFragment::class.java.simpleName
        private const val DEBUG = false

        /**
         * The arguments attached here are forwarded unchanged to openForgotPassword and to the
         * Google and Facebook startLogin calls.
         */
        fun newInstance(args: Bundle? = null) = THubSignInUpFragment().apply {
            arguments = args
        }
    }
}
