/*
 * Shows the confirmation screen of the account-deletion flow. Every action is delegated to a
 * DeleteUserAccountViewModel obtained through DeleteUserAccountContainerFlowFragment rather than
 * created here: confirm starts deletion, cancel ends the process, and back goes to the previous
 * step. The more-info link opens a help article in the user-profile bottom sheet.
 */
package com.vallenor.library.features.thub.deleteuseraccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.UserProfileArea
import com.vallenor.library.databinding.FragmentDeleteUserAccountConfirmBinding
import com.vallenor.library.features.WebBrowserFragment
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.Church

class DeleteUserAccountConfirmationFragment :
    AbstractFragment<UserProfileArea, ChurchActivity>(),
    View.OnClickListener {
    companion object {
        private const val DEBUG = false
        private val TAG = DeleteUserAccountConfirmationFragment::class.java.simpleName

        /**
         * When args is null the arguments are left unset.
         */
        fun newInstance(args: Bundle?): DeleteUserAccountConfirmationFragment {
            val fragmentThree = DeleteUserAccountConfirmationFragment()
            if (args != null) {
                fragmentThree.arguments = args
            }
            return fragmentThree
        }
    }

    private var _binding: FragmentDeleteUserAccountConfirmBinding? = null
    private val binding get() = _binding!!

    private var _vm: DeleteUserAccountViewModel? = null
    /**
     * Assigned in onCreateView, so a click or back press before then throws a
     * NullPointerException.
     */
    private val vm get() = _vm!!

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        newChurch?.let {
            val user = THubManager.user
        }
    }

    /**
     * Back navigation is handed to the view model, and returning true stops any further default
     * handling.
     */
    override fun onBackPressed(): Boolean {
        vm.goBack()
        return true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.action_button -> {
                vm.startAccountDeletion()
            }

            R.id.cancel_button -> {
                vm.cancelProcess()
            }

            R.id.more_info -> {
                val webFragment = WebBrowserFragment.newInstance(
                    "https://help.example/hc/en-us/articles/7372568810775-Account-Deletion-Within-Apps",
                    "user-profile"
                ).also {
                    // This fragment's own arguments are passed on to the web fragment.
                    it.addArguments(arguments)
                }
                checkNotNull(owner)
                    .openUserBottomSheet(webFragment, ChurchActivity.BOTTOM_SHEET_TYPE.USER_PROFILE, true, false)
            }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDeleteUserAccountConfirmBinding.inflate(inflater, container, false)

        // The view model comes from the container flow's accessor, keyed by the owner, so this
        // step acts on that view model's flow state; a null owner makes checkNotNull throw.
        _vm = DeleteUserAccountContainerFlowFragment.getDeleteAccountViewModel(checkNotNull(owner))

        binding.actionButton.setOnClickListener(this)
        binding.cancelButton.setOnClickListener(this)
        binding.moreInfo.setOnClickListener(this)

        return binding.root
    }

    /**
     * Only the binding is cleared here, and _vm keeps its view model.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
