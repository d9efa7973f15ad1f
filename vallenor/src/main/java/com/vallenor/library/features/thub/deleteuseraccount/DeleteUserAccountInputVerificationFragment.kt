/*
 * Serves two verification steps of account deletion from one layout: an SMS code step and a
 * password step. It picks which one to show from vm.deleteUserAccountProcessStep, both when the
 * view is created and again on every resume. The password step has two phases. The first entry is
 * kept in deleteAccountData.password, and the field is cleared. The second entry must equal the
 * first before startPasswordAuthentication runs. The back button undoes the confirm phase before
 * it leaves the step. The SMS step checks only that the code is present and long enough, then
 * passes it to startSMSCodeAuthentication.
 */
package com.vallenor.library.features.thub.deleteuseraccount

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.UserProfileArea
import com.vallenor.library.databinding.FragmentDeleteUserAccountInputVerificationBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.util.Utils
import com.vallenor.library.view.ClearErrorTextWatcher

class DeleteUserAccountInputVerificationFragment : AbstractFragment<UserProfileArea, ChurchActivity>(), View.OnClickListener, TextView.OnEditorActionListener {

    companion object {
        private val TAG: String = DeleteUserAccountInputVerificationFragment::class.java.simpleName
        private const val DEBUG = false

        fun newInstance(args: Bundle?): DeleteUserAccountInputVerificationFragment {
            val fragment = DeleteUserAccountInputVerificationFragment()
            if (args != null) {
                fragment.arguments = args
            }
            return fragment
        }
    }

    private var _binding : FragmentDeleteUserAccountInputVerificationBinding? = null
    private val binding get() = _binding!!

    /**
     * False while the first password is being entered; true while it is being re-entered. It
     * changes both the screen text and what the action button does.
     */
    private var isConfirmPassword : Boolean = false

    private var _vm: DeleteUserAccountViewModel? = null
    private val vm get() = _vm!!

    /**
     * Created on first use, so ctx must be non-null by the time a setup method shows the keyboard.
     */
    private val imm : InputMethodManager by lazy {
        ctx!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    public override fun onBackPressed(): Boolean {
        vm.goBack()
        return true
    }

    /**
     * Hides the keyboard before stepping back. The back button uses this path, while onBackPressed
     * calls vm.goBack() directly.
     */
    private fun goBack() {
        DeviceUtil.hideSoftKeyboard(owner)
        vm.goBack()
    }

    override fun onClick(v: View) {
        if(v.id == R.id.action_button) {
            // Clicks in any step other than these two verification steps do nothing.
            when (vm.deleteUserAccountProcessStep.value) {
                DeleteUserAccountSteps.VERIFICATION_PHONE -> processCodeInput()
                DeleteUserAccountSteps.VERIFICATION_PASSWORD -> processPasswordInput()
                else -> {}
            }
        } else if(v.id == R.id.back_button){
            when (vm.deleteUserAccountProcessStep.value) {
                DeleteUserAccountSteps.VERIFICATION_PASSWORD -> {
                    // In the confirm phase, back returns to the first password entry and stays in
                    // this step. The stored first password is left as it is and is overwritten by
                    // the next first entry.
                    if (isConfirmPassword) {
                        isConfirmPassword = false
                        setUpPasswordUI()
                    } else {
                        goBack()
                    }
                }
                DeleteUserAccountSteps.VERIFICATION_PHONE -> {
                    goBack()
                }
                else -> {}
            }
        } else if (v.id == R.id.resend_code) {
            // Only the phone setup attaches this listener, so resend clicks arrive only in the SMS
            // step.
            vm.resendSMSCode()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDeleteUserAccountInputVerificationBinding.inflate(inflater, container, false)
        val owner = this.owner!!
        _vm = DeleteUserAccountContainerFlowFragment.getDeleteAccountViewModel(owner as ChurchActivity)

        // Steps other than phone and password leave every panel as the layout defines it.
        when (vm.deleteUserAccountProcessStep.value) {
            DeleteUserAccountSteps.VERIFICATION_PHONE -> setUpPhoneCodeUI()
            DeleteUserAccountSteps.VERIFICATION_PASSWORD -> setUpPasswordUI()
            else -> {}
        }

        binding.actionButton.setOnClickListener(this)
        binding.backButton.setOnClickListener(this)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    // region phone auth

    private fun setUpPhoneCodeUI() {
        binding.passwordPanel.visibility = View.GONE
        binding.phonePanel.visibility = View.VISIBLE
        binding.resendCode.visibility = View.VISIBLE

        binding.title.text = getString(R.string.delete_user_account_authentication_sms_title)
        binding.detail.text = Utils.fromHtml(getString(R.string.delete_user_account_authentication_sms_detail, vm.deleteAccountData.phone))

        binding.inputLabel.text = getString(R.string.delete_user_account_authentication_sms_input_label)

        binding.code.placeholderText = getString(R.string.delete_user_account_authentication_sms_code_input_placeholder)

        binding.resendCode.text = Utils.fromHtml(getString(R.string.delete_user_account_authentication_sms_resend))
        binding.resendCode.setOnClickListener(this)

        binding.codeText.addTextChangedListener(ClearErrorTextWatcher(binding.code))
        binding.codeText.setOnEditorActionListener(this)
        binding.code.requestFocus()
        imm.showSoftInput(binding.codeText, 1)
    }

    /**
     * The raw field text is passed on untrimmed; isValidCode only checks for blankness and length.
     */
    private fun processCodeInput() {

        if (isValidCode(binding.codeText.text.toString())) {
            DeviceUtil.hideSoftKeyboard(owner)
            vm.startSMSCodeAuthentication(binding.codeText.text.toString())
        }
    }

    /**
     * A blank code sets the required-field error, and a shorter one the invalid error. For
     * example, "12345" fails and "123456" passes. Neither the upper length nor the characters are
     * checked.
     */
    private fun isValidCode(code: String): Boolean {
        var error = false


        if (code.isBlank()) {
            error = true
            binding.code.error = getString(R.string.delete_user_account_authentication_input_error_required_field)
        } else {
            if (code.length < 6) {
                binding.code.error = getString(R.string.delete_user_account_authentication_sms_input_error_invalid)
                error = true
            }
        }

        return !error
    }

    // endregion


    // region password auth

    private fun setUpPasswordUI() {
        binding.phonePanel.visibility = View.GONE
        binding.resendCode.visibility = View.GONE
        binding.passwordPanel.visibility = View.VISIBLE

        if (isConfirmPassword) {
            binding.title.text = getString(R.string.delete_user_account_authentication_confirm_password_title)
        } else {
            binding.title.text = getString(R.string.delete_user_account_authentication_password_title)
        }

        if (isConfirmPassword) {
            binding.password.placeholderText = getString(R.string.delete_user_account_authentication_confirm_password_input_placeholder)
        } else {
            binding.password.placeholderText = getString(R.string.delete_user_account_authentication_password_input_placeholder)
        }

        binding.detail.text = getString(R.string.delete_user_account_authentication_password_detail)

        binding.inputLabel.text = getString(R.string.delete_user_account_authentication_confirm_password_input_label)

        binding.passwordText.addTextChangedListener(ClearErrorTextWatcher(binding.password))
        binding.passwordText.setOnEditorActionListener(this)
        binding.password.requestFocus()
        imm.showSoftInput(binding.passwordText, 1)
    }

    /**
     * The same button drives both phases. A valid first entry (at least 6 chars, not blank) is
     * saved and the screen switches to confirm. A valid second entry must equal the saved one
     * before authentication starts, so "secret1" then "secret2" stops with the no-match error.
     */
    private fun processPasswordInput() {

        val input = binding.passwordText.text.toString()

        if (isValidPassword(input)) {
            if (isConfirmPassword) {
                if (passwordsMatch(input)) {
                    DeviceUtil.hideSoftKeyboard(owner)
                    vm.startPasswordAuthentication(input)
                }
            } else {
                vm.deleteAccountData.password = input
                // Clears the field so the confirm phase starts empty instead of showing the first
                // entry.
                binding.passwordText.setText("")

                isConfirmPassword = true
                setUpPasswordUI()
            }
        }
    }

    /**
     * Compares exactly, with no trimming, so "secret1 " does not match "secret1".
     */
    private fun passwordsMatch(passwordInput: String) : Boolean {
        var error = false

        if(passwordInput != vm.deleteAccountData.password){
            binding.password.error = getString(R.string.delete_user_account_authentication_password_input_error_no_match)
            error = true
        }

        return !error
    }

    /**
     * Same rule as isValidCode: blank gives the required error, and fewer than 6 characters gives
     * the invalid-password error.
     */
    private fun isValidPassword(password: String): Boolean {
        var error = false

        if (password.isBlank()) {
            error = true
            binding.password.error = getString(R.string.delete_user_account_authentication_input_error_required_field)
        } else {
            if (password.length < 6) {
                binding.password.error = getString(R.string.delete_user_account_authentication_password_input_error_invalid)
                error = true
            }
        }

        return !error
    }

    // endregion

    // region overrides

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Reacts to any editor action on the two known fields and reports it as handled. Editor
        // actions from other views return false so they go to default handling.
        when(v.id) {
            R.id.password_text -> {
                processPasswordInput()
                return true
            }
            R.id.code_text -> {
                processCodeInput()
                return true
            }
        }

        return false
    }

    /**
     * Rebuilds the panel for the current step and phase each time the fragment resumes, on top of
     * the setup already done in onCreateView, and attaches the click listeners again.
     */
    override fun onResume() {
        super.onResume()
        when (vm.deleteUserAccountProcessStep.value) {
            DeleteUserAccountSteps.VERIFICATION_PHONE -> setUpPhoneCodeUI()
            DeleteUserAccountSteps.VERIFICATION_PASSWORD -> setUpPasswordUI()
            else -> {}
        }

        binding.actionButton.setOnClickListener(this)
        binding.backButton.setOnClickListener(this)
    }

    // endregion
}
