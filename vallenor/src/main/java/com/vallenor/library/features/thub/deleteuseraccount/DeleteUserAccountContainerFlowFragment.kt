/*
 * Drives the account deletion screens from the activity-scoped view model by observing three
 * LiveData values: the step, the network status and the error. Each step does one of four things:
 * it leaves the screen as it is, closes the bottom sheet, shows the completed panel, or swaps a
 * child screen into the action form container. The observers are bound to the view's lifecycle, so
 * they stop before onDestroyView clears the binding. A new view gets the current step again,
 * because LiveData hands its current value to each new observer.
 */
package com.vallenor.library.features.thub.deleteuseraccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.UserProfileArea
import com.vallenor.library.databinding.FragmentDeleteUserAccountFlowContainerBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.features.thub.identity.LogoSpinningWheel
import com.vallenor.library.model.Church
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.util.NetworkState
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Hosts the account deletion flow: shows the screen of each step of the shared
 * [DeleteUserAccountViewModel], the wait spinner while a request runs, errors as dialogs and the
 * completed panel at the end.
 */
class DeleteUserAccountContainerFlowFragment : AbstractFragment<UserProfileArea, ChurchActivity>() {

    companion object {
        private const val DEBUG = false
        private val TAG = DeleteUserAccountContainerFlowFragment::class.java.simpleName

        /**
         * The flow's view model, shared by every screen of the flow through the activity.
         */
        fun getDeleteAccountViewModel(activity: FragmentActivity): DeleteUserAccountViewModel =
            ViewModelProvider(activity).get(DeleteUserAccountViewModel::class.java)

        /**
         * A null bundle leaves arguments null; whatever is set here is passed on unchanged to
         * every child screen.
         */
        fun newInstance(args: Bundle?): DeleteUserAccountContainerFlowFragment {
            val fragment = DeleteUserAccountContainerFlowFragment()
            if (args != null) {
                fragment.arguments = args
            }
            return fragment
        }
    }

    private var _binding: FragmentDeleteUserAccountFlowContainerBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that span throws.
     */
    private val binding get() = _binding!!

    /**
     * Cleared with the view, so the network observer's safe calls do nothing afterwards.
     */
    private var _spinner: LogoSpinningWheel? = null

    private var _vm: DeleteUserAccountViewModel? = null
    /**
     * Throws before onViewCreated has set the view model; onBackPressed reads _vm directly to
     * avoid that.
     */
    private val vm get() = _vm!!

    /**
     * The last step put on screen, used to skip rebuilding a child for a step that is emitted
     * again; it is reset in onDestroyView, so a new view rebuilds its screen.
     */
    private var shownStep: DeleteUserAccountSteps? = null

    private val onStepChange = Observer<DeleteUserAccountSteps?> { step -> step?.let { showStep(it) } }

    /**
     * Any status but RUNNING, null included, stops the spinner.
     */
    private val onNetworkStatusChange = Observer<NetworkState.Status?> { status ->
        if (status == NetworkState.Status.RUNNING) _spinner?.start() else _spinner?.stop()
    }

    private val onError = Observer<ErrorResult?> { error ->
        error ?: return@Observer
        // An error arriving while no owner is attached is dropped; the dialog's null button
        // listener only dismisses it.
        val activity = owner ?: return@Observer
        activity.showDialog(
            MaterialAlertDialogBuilder(activity)
                .setTitle(error.cause)
                .setMessage(error.message)
                .setNeutralButton(R.string.activity_user_signin_unexpected_error_dialog_neutral_button, null)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDeleteUserAccountFlowContainerBinding.inflate(inflater, container, false)
        _spinner = LogoSpinningWheel(this, binding.waitSpinnerLayout)
        // Both completed-panel buttons end the flow the same way, by closing the bottom sheet.
        binding.completedPanel.closeButton.setOnClickListener { owner?.closeUserBottomSheet() }
        binding.completedPanel.homeButton.setOnClickListener { owner?.closeUserBottomSheet() }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _vm = getDeleteAccountViewModel(requireActivity())
        // The process starts only on a first creation; after recreation the activity-scoped view
        // model keeps the step already reached.
        if (savedInstanceState == null) {
            vm.startProcess()
        }
        // The verification screens read the account's address and number from the flow data.
        THubManager.user?.let { user ->
            vm.deleteAccountData.email = user.accountEmail
            vm.deleteAccountData.phone = user.accountPhoneNumber
        }
        vm.deleteUserAccountProcessStep.observe(viewLifecycleOwner, onStepChange)
        vm.networkStatus.observe(viewLifecycleOwner, onNetworkStatusChange)
        vm.error.observe(viewLifecycleOwner, onError)
    }

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        // A null church leaves the spinner unchanged.
        newChurch?.let { _spinner?.setChurch(it) }
    }

    override fun onBackPressed(): Boolean {
        // False when the view model is not yet set, so the host handles the back press itself.
        return _vm?.goBack() ?: false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _spinner = null
        _binding = null
        shownStep = null
    }

    private fun showStep(step: DeleteUserAccountSteps) {
        when (step) {
            // These steps keep the current screen, so the spinner runs over it while the request
            // is pending.
            DeleteUserAccountSteps.START, DeleteUserAccountSteps.DELETING_ACCOUNT -> return
            DeleteUserAccountSteps.CANCEL -> {
                owner?.closeUserBottomSheet()
                return
            }
            DeleteUserAccountSteps.ACCOUNT_DELETED -> {
                binding.deleteUserAccountFlowActionForm.visibility = View.GONE
                binding.completedPanel.root.visibility = View.VISIBLE
                shownStep = step
                return
            }
            else -> {}
        }
        // The same step with a child still in the container is skipped, so the screen is not
        // reset; an empty container, such as after a skipped commit, is rebuilt.
        if (step == shownStep && childFragmentManager.findFragmentById(R.id.delete_user_account_flow_action_form) != null) {
            return
        }
        // Phone and password verification share one input screen; any step not listed here gets
        // the confirmation screen.
        val fragment: Fragment = when (step) {
            DeleteUserAccountSteps.SELECT_VERIFICATION_METHOD -> DeleteUserAccountMethodSelectionFragment.newInstance(arguments)
            DeleteUserAccountSteps.VERIFICATION_PASSWORD,
            DeleteUserAccountSteps.VERIFICATION_PHONE -> DeleteUserAccountInputVerificationFragment.newInstance(arguments)
            DeleteUserAccountSteps.VERIFICATION_EMAIL -> DeleteUserAccountEmailVerificationFragment.newInstance(arguments)
            DeleteUserAccountSteps.INVALID_ACCOUNT -> DeleteUserAccountOwnerWarningFragment.newInstance(arguments)
            else -> DeleteUserAccountConfirmationFragment.newInstance(arguments)
        }
        shownStep = step
        binding.completedPanel.root.visibility = View.GONE
        binding.deleteUserAccountFlowActionForm.visibility = View.VISIBLE
        // A replace committed after the state is saved throws IllegalStateException, so it is
        // skipped then; shownStep is already set, but the check above rebuilds the empty container
        // on the next emission.
        if (!childFragmentManager.isStateSaved) {
            childFragmentManager.beginTransaction()
                .replace(R.id.delete_user_account_flow_action_form, fragment)
                .commit()
        }
    }
}
