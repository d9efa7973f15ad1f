/*
 * Asks for an email address, validates it and passes it to sendEmailCode on the shared auth-flow
 * view model. The view model's emailScreenType LiveData swaps the title and message and shows the
 * back-to-phone link only for SIGN_IN, while other values leave the views unchanged. The next
 * button and onEditorAction's done action on the email field both go through doNext, which
 * validates before hiding the keyboard and sending. onResume refocuses the field, and
 * onDestroyView clears binding and view model.
 */
package com.vallenor.library.features.thub.authflow

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.lifecycle.Observer
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.databinding.FragmentThubEmailVerificationBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.util.Utils
import com.vallenor.library.view.ClearErrorTextWatcher
import kotlin.text.isBlank

class THubEmailVerificationFragment : AbstractFragment<AbstractArea, ChurchActivity>(), View.OnClickListener, TextView.OnEditorActionListener {

    private var _binding: FragmentThubEmailVerificationBinding? = null
    private val binding: FragmentThubEmailVerificationBinding get() = _binding!!

    private var _vm: THubAuthFlowViewModel? = null
    private val vm: THubAuthFlowViewModel get () = _vm!!
    /**
     * Created on first use from ctx, which must be non-null then; the first use is in
     * onCreateView.
     */
    private val imm by lazy { ctx!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }

    /**
     * Writes to binding, so it depends on being observed with viewLifecycleOwner, which keeps
     * deliveries to the time the view exists.
     */
    private val onEmailScreenTypeChange = Observer<THubAuthFlowEmailScreenType> { emailScreenType ->
        when (emailScreenType) {
            THubAuthFlowEmailScreenType.SIGN_IN -> {
                binding.title.text = getString(R.string.activity_user_signin_email_verification_title_email_signin)
                binding.detail.text = getString(R.string.activity_user_signin_email_verification_message_email_signin)
                binding.backToPhoneSignin.visibility = View.VISIBLE
            }

            THubAuthFlowEmailScreenType.IN_FLOW -> {
                binding.title.text = getString(R.string.activity_user_signin_email_verification_title_email_in_flow)
                binding.detail.text = getString(R.string.activity_user_signin_email_verification_message_email_in_flow)
                binding.backToPhoneSignin.visibility = View.GONE
            }

            else -> {
            }
        }
    }

    override fun applyChurchTheme(newChurch: Church?) {
        super.applyChurchTheme(newChurch)

        newChurch?.let {
            getThemeHelper().setChurchButtonInverseTheme(binding.nextButton)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            binding.nextButton.id -> doNext()

            binding.backToPhoneSignin.id -> {
                vm.startPhoneSignIn()
            }
        }
    }

    /**
     * Nothing is sent when validation fails; the reason is then shown as the email input layout's
     * error.
     */
    private fun doNext() {
        if (validateEmail()) {
            imm.hideSoftInputFromWindow(binding.emailText.windowToken, 0)
            vm.sendEmailCode(binding.email.editText!!.text.toString())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentThubEmailVerificationBinding.inflate(inflater, container, false)
        _vm = THubAuthContainerFlowFragment.getTHubAuthFlowViewModel(owner!! as ChurchActivity)

        binding.emailText.addTextChangedListener(ClearErrorTextWatcher(binding.email))
        binding.email.requestFocus()
        // SHOW_IMPLICIT is only a request. onResume later calls DeviceUtil.focusEditText again
        // once the fragment is visible.
        imm.showSoftInput(binding.emailText, InputMethodManager.SHOW_IMPLICIT)
        binding.nextButton.setOnClickListener(this)
        binding.backToPhoneSignin.setOnClickListener(this)
        // Using viewLifecycleOwner removes the observer when the view is destroyed, and each new
        // view registers it again.
        vm.emailScreenType.observe(viewLifecycleOwner, onEmailScreenTypeChange)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
        _vm = null
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only IME_ACTION_DONE from email_text is consumed and returns true. Any other action or
        // view returns false, so default handling continues.
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            when (v.id) {
                R.id.email_text -> {
                    doNext()
                    true
                }

                else -> {
                    false
                }
            }
        } else {
            false
        }
    }

    override fun onResume() {
        super.onResume()

        DeviceUtil.focusEditText(binding.emailText, owner!!)
    }

    private fun validateEmail(): Boolean {
        val email = binding.email.editText!!.text.toString()
        // Checks run in order, so an empty address gets the required-field message, not the format
        // message. For example, "" fails the first branch, and "abc" reaches Utils.isEmailValid.
        val invalid = when {
            email.isBlank() -> {
                binding.email.error = getString(R.string.activity_thub_signup_error_required_field)
                true
            }

            !Utils.isEmailValid(email) -> {
                binding.email.error = getString(R.string.email_validation_error)
                true
            }

            else -> {
                false
            }
        }

        // The keyboard is hidden and focus cleared only on success, so an invalid entry keeps
        // focus for correction.
        if (!invalid) {
            DeviceUtil.hideSoftKeyboard(binding.email.editText, owner)
            binding.email.clearFocus()
        }

        // The local flag means invalid, so it is inverted to return true for a valid address.
        return !invalid
    }

    companion object {
        private const val DEBUG = false
        private val TAG = THubEmailVerificationFragment::class.java.simpleName

        fun newInstance(args: Bundle? = null) = THubEmailVerificationFragment().apply {
            arguments = args
        }
    }
}
