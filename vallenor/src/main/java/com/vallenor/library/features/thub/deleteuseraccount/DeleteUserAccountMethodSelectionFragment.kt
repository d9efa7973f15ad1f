/*
 * Runs the step of the delete-account flow where the user picks how to verify themselves:
 * password, email or SMS. The view model comes from DeleteUserAccountContainerFlowFragment and is
 * scoped to the owner activity, so each click here only calls a step method on it. The SMS button
 * stays hidden until two things hold: the region check reports true, and onChurchChanged has read
 * a phone number from the THubManager user. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.vallenor.library.features.thub.deleteuseraccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.UserProfileArea
import com.vallenor.library.databinding.FragmentDeleteUserAccountVerificationMethodsBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.Church
import com.vallenor.library.util.DeviceUtil
import java.util.Locale

class DeleteUserAccountMethodSelectionFragment
    : AbstractFragment<UserProfileArea, ChurchActivity>(), View.OnClickListener {

    private var _binding: FragmentDeleteUserAccountVerificationMethodsBinding? = null
    private val binding get() = _binding!!

    private var _model: DeleteUserAccountViewModel? = null
    private val model get() = _model!!

    private var _vm: DeleteUserAccountViewModel? = null
    private val vm get() = _vm!!

    private var userPhoneNumber: String? = null


    // Uses vm, so it needs onCreateView to have set _vm first. A null church or a null user
    // changes nothing.
    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
            newChurch?.let { church ->
                THubManager.getUser()?.let { user ->
                    vm.checkIsAccountOwner(user.isAccountOwner)
                    // The region observer reads this field only when it fires. If the number
                    // arrives after the last emission, the SMS button stays hidden until the
                    // region value is emitted again.
                    userPhoneNumber = user.accountPhoneNumber
                }
            }
    }

    // A null or false value, or a missing or empty number, hides the button. For example, isValid
    // true with userPhoneNumber "" still gives GONE.
    private val isValidPhoneRegionObserver = Observer<Boolean> { isValid ->
        if (isValid != true || userPhoneNumber.isNullOrEmpty()) {
            binding.verifySmsButton.visibility = View.GONE
        } else {
            binding.verifySmsButton.visibility = View.VISIBLE
            // The click listener is attached only when the button is shown, so a hidden SMS option
            // never routes to onClick.
            binding.verifySmsButton.setOnClickListener(this)
        }
    }

    private fun showPhoneVerification(show: Boolean) {
        if (show) {
            binding.verifySmsButton.visibility = View.VISIBLE
            binding.verifySmsButton.setOnClickListener(this)
        } else {
            binding.verifySmsButton.visibility = View.GONE
        }
    }

    override fun onBackPressed(): Boolean {
        // Back closes the whole user bottom sheet instead of returning to an earlier step.
        // Returning true reports the press as handled.
        owner!!.closeUserBottomSheet()
        return true
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDeleteUserAccountVerificationMethodsBinding.inflate(inflater, container, false)
        // This is the same owner-scoped instance the other delete-account fragments use, so steps
        // set here are seen by the whole flow.
        _vm = DeleteUserAccountContainerFlowFragment.getDeleteAccountViewModel(owner!!)

        DeviceUtil.hideSoftKeyboard(owner)

        binding.verifyPasswordButton.setOnClickListener(this)
        binding.verifyEmailButton.setOnClickListener(this)

        // the SMS option is shown only when the device region supports phone verification
        vm.isValidPhoneRegion.observe(viewLifecycleOwner, isValidPhoneRegionObserver)
        // Passes the default locale's region code, such as "US". The answer comes back through
        // isValidPhoneRegion.
        vm.isPhoneRegionValid(Locale.getDefault().country)

        return binding.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references once the view is gone. Any use of binding after this throws.
        _binding = null
    }

    override fun onClick(v: View) {
        // Clicks from any other view id are ignored.
        when (v.id) {
            R.id.verify_password_button -> vm.stepToVerifyWithPassword()
            R.id.verify_sms_button -> vm.stepToVerifyWithPhone()
            R.id.verify_email_button -> vm.stepToVerifyWithEmail()
        }
    }


    companion object {
        private const val DEBUG = false
        private val TAG: String = DeleteUserAccountMethodSelectionFragment::class.java.simpleName

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param args to pass
         * @return A new instance of fragment DeleteUserAccountMethodSelectionFragment.
         */
        fun newInstance(args: Bundle?) =
            DeleteUserAccountMethodSelectionFragment()
                .apply {
                    // With null args, arguments is left unset.
                    args?.let {
                        arguments = args
                    }
                }
    }
}
