/*
 * Shows the e-mail verification step of account deletion and passes what the user enters to the
 * shared DeleteUserAccountViewModel, which it gets from DeleteUserAccountContainerFlowFragment in
 * onCreateView. Because of that, the click handlers, back handling and confirmCode all need
 * onCreateView to have run first. The action button asks for a new e-mail challenge, and both the
 * back button and system back step the flow back. Confirming a code stores it in
 * deleteAccountData, then authenticateEmailCode sends it together with the stored emailToken.
 */
package com.vallenor.library.features.thub.deleteuseraccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.UserProfileArea
import com.vallenor.library.databinding.FragmentDeleteUserAccountEmailVerificationBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.Church
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.util.Utils
import com.vallenor.library.view.ClearErrorTextWatcher
import com.google.android.material.textfield.TextInputLayout

class DeleteUserAccountEmailVerificationFragment : AbstractFragment<UserProfileArea, ChurchActivity>(), View.OnClickListener {

    companion object {
        private val TAG: String = DeleteUserAccountEmailVerificationFragment::class.java.simpleName
        private const val DEBUG = false
        
        fun newInstance(args: Bundle?): DeleteUserAccountEmailVerificationFragment {
            val fragment = DeleteUserAccountEmailVerificationFragment()
            if (args != null) {
                fragment.arguments = args
            }
            return fragment
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding : FragmentDeleteUserAccountEmailVerificationBinding? = null
    private val binding get() = _binding!!

    /**
     * Assigned in onCreateView; any use of vm before then, including a back press, throws.
     */
    private var _vm: DeleteUserAccountViewModel? = null
    private val vm get() = _vm!!

    /**
     * Gives back navigation to the view model and returns true to report the press as handled.
     */
    public override fun onBackPressed(): Boolean {
        vm.goBack()
        return true
    }

    /**
     * Only a non-null church triggers THubManager.getUser(); a null change goes only to the
     * superclass.
     */
    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        if (newChurch != null) {
            THubManager.getUser()
        }
    }

    override fun onClick(v: View) {
        if(v.id == R.id.action_button) {
            vm.resendEmailChallenge()
        } else if(v.id == R.id.back_button){
            vm.goBack()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDeleteUserAccountEmailVerificationBinding.inflate(inflater, container, false)
        // Throws if the fragment has no owner, and the cast below fails for any owner that is not
        // a ChurchActivity.
        val owner = this.owner!!
        _vm = DeleteUserAccountContainerFlowFragment.getDeleteAccountViewModel(owner as ChurchActivity)

        binding.actionButton.setOnClickListener(this)
        binding.backButton.setOnClickListener(this)

        // The code from the e-mail: Confirm, or the keyboard's Done, checks it with the challenge's token
        val codeLayout = binding.root.findViewById<TextInputLayout>(R.id.code)
        val codeText = binding.root.findViewById<TextView>(R.id.code_text)
        codeText.addTextChangedListener(ClearErrorTextWatcher(codeLayout))
        binding.root.findViewById<View>(R.id.confirm_button).setOnClickListener { confirmCode(codeLayout, codeText.text.toString()) }
        codeText.setOnEditorActionListener { _, _, _ ->
            confirmCode(codeLayout, codeText.text.toString())
            true
        }

        // The user's e-mail address is inserted into the HTML detail string before it is rendered.
        binding.detail.text = Utils.fromHtml(getString(R.string.delete_user_account_authentication_confirm_email_detail, vm.deleteAccountData.email))

        return binding.root
    }

    /**
     * The checks stop at the first failure: a blank code only sets the field error, a missing
     * token only posts to vm.error, and only a code that passes both hides the keyboard and
     * reaches the view model.
     */
    private fun confirmCode(codeLayout: TextInputLayout, code: String) {
        if (code.isBlank()) {
            codeLayout.error = getString(R.string.delete_user_account_authentication_input_error_required_field)
            return
        }
        val token = vm.deleteAccountData.emailToken
        if (token.isNullOrEmpty()) {
            // The challenge was not answered (yet): the same error as the flow's other checks
            vm.error.value = ErrorResult(cause = "Error", message = "Please try again")
            return
        }
        DeviceUtil.hideSoftKeyboard(owner)
        // Input such as " 123456 " is both stored and sent as "123456"; whitespace-only input
        // never gets here because of the blank check.
        vm.deleteAccountData.emailCode = code.trim()
        vm.authenticateEmailCode(token, code.trim())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
