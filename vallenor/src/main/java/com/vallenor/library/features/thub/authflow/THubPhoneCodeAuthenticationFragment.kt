/*
 * Shows the screen where the user enters the SMS code sent to their phone, checks that it is
 * filled in and numeric, and passes it to the shared auth-flow view model for verification. The
 * view model and view binding are set up in onCreateView and cleared in onDestroyView. Both the
 * verify button and the keyboard's Done action go through doNext, which validates before calling
 * the view model. Resending the code first empties the field.
 */
package com.vallenor.library.features.thub.authflow

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.databinding.FragmentThubPhoneCodeAuthenticationBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.view.ClearErrorTextWatcher

class THubPhoneCodeAuthenticationFragment : AbstractFragment<AbstractArea, ChurchActivity>(),
    View.OnClickListener, TextView.OnEditorActionListener {

    private var vm: THubAuthFlowViewModel? = null

    private var _binding: FragmentThubPhoneCodeAuthenticationBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView, when _binding is null.
     */
    private val binding get() = _binding!!

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        // A null church leaves the verify button's current theme unchanged.
        if(newChurch != null){
            themeHelper.setChurchButtonInverseTheme(binding.verifyButton)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentThubPhoneCodeAuthenticationBinding.inflate(inflater, container, false)

        // The view model comes from the container flow through owner, so this step works on the
        // same auth data as the other steps.
        vm = THubAuthContainerFlowFragment.getTHubAuthFlowViewModel(owner!!)

        // The mode-flag overload of Html.fromHtml exists only from API 24, so older devices show
        // the message as plain text with any markup left uninterpreted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.detail.text = Html.fromHtml(
                    getString(
                            R.string.activity_user_signin_phone_code_authentication_message_phone,
                            vm!!.thubAuthData.authData.phone
                    ), Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            binding.detail.text = getString(
                    R.string.activity_user_signin_phone_code_authentication_message_phone,
                    vm!!.thubAuthData.authData.phone
            )
        }

        // The watcher sits on the inner field but clears the error shown on the code wrapper as
        // soon as the user edits.
        binding.codeText.addTextChangedListener(ClearErrorTextWatcher(binding.code))
        binding.codeText.setOnEditorActionListener(this)

        binding.code.requestFocus()
        (fragmentContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(binding.code, InputMethodManager.SHOW_IMPLICIT)

        binding.verifyButton.setOnClickListener(this)
        binding.resendCode.setOnClickListener(this)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding and view model keeps no references to the destroyed view hierarchy.
        _binding = null
        vm = null
    }

    override fun onResume() {
        super.onResume()
        DeviceUtil.focusEditText(binding.codeText, owner!!)
    }

    private fun doNext() {
        if (!validateCode()) return
        val code = binding.codeText.text.toString()
        vm!!.authenticatePhoneCode(code)
    }

    /**
     * Blank input such as "  " gets the required-field error, "12a4" gets the code error, and
     * "1234" passes. Only a passing code hides the keyboard and clears focus.
     */
    private fun validateCode(): Boolean {
        val code = binding.codeText.text.toString()
        var error = false
        if (code.isBlank()) {
            error = true
            binding.code.error = getString(R.string.activity_thub_signup_error_required_field)
        } else if (!code.all { it.isDigit() }) {
            error = true
            binding.code.error = getString(R.string.code_validation_error)
        }
        if (!error) {
            DeviceUtil.hideSoftKeyboard(binding.codeText, owner)
            binding.code.clearFocus()
        }
        return !error
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.verify_button -> doNext()
            R.id.resend_code -> {
                // The String? cast picks the setText overload that accepts null, so the old code
                // is cleared before a new one is requested.
                binding.codeText.setText(null as String?)
                vm!!.resendSMSCode()
            }
        }
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only Done on the code field is consumed. Every other action returns false so default
        // handling continues.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            when(v.id) {
                R.id.code_text -> {
                    doNext()
                    return true
                }
            }
        }
        return false
    }

    companion object {
        private val TAG = THubPhoneCodeAuthenticationFragment::class.java.simpleName
        fun newInstance(args: Bundle? = null): THubPhoneCodeAuthenticationFragment {
            return THubPhoneCodeAuthenticationFragment().apply {
                arguments = args
            }
        }
        private const val DEBUG = false
    }
}
