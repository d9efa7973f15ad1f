/*
 * Hosts the THub sign-in and sign-up flow inside the user bottom sheet. Callers start the flow
 * through the factories, which set the mode on a view model scoped to the activity before the
 * fragment exists. Once the view is created, the fragment observes the model's step, network
 * status, error and login status. showStep swaps a child fragment in a container for each step,
 * the spinner follows network activity, and errors open as dialogs. Login or the final step closes
 * the sheet, and back either closes it or asks the model to step back.
 */
package com.vallenor.library.features.thub.authflow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.databinding.IncludeWaitSpinnerWithLogoBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.features.thub.identity.LogoSpinningWheel
import com.vallenor.library.model.Church
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.util.NetworkState
import com.cyvaro.kmm.thub.TCMTHubAuthFlowManager.TCMAppsAuthStep
import com.cyvaro.kmm.thub.TCMTHubAuthFlowManager.TCMAuthStateMode
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Hosts the THub sign-in / sign-up flow: shows the screen of the current step of the shared
 * [THubAuthFlowViewModel], the wait spinner while a request runs and errors as dialogs, and closes
 * the sheet once the user is logged in.
 */
class THubAuthContainerFlowFragment : AbstractFragment<AbstractArea, ChurchActivity>() {

    companion object {
        private const val DEBUG = false
        private val TAG = THubAuthContainerFlowFragment::class.java.simpleName

        /**
         * The flow's view model, shared by every screen of the flow through the activity.
         */
        internal fun getTHubAuthFlowViewModel(activity: FragmentActivity): THubAuthFlowViewModel =
            ViewModelProvider(activity).get(THubAuthFlowViewModel::class.java)

        /**
         * The model is put into sign-in mode before the fragment exists, so its step is ready when
         * onViewCreated observes it.
         */
        fun newInstanceForSignIn(activity: FragmentActivity, extras: Bundle?): THubAuthContainerFlowFragment {
            getTHubAuthFlowViewModel(activity).startSignIn()
            return THubAuthContainerFlowFragment().apply { arguments = extras }
        }

        fun newInstanceForSignUp(activity: FragmentActivity, extras: Bundle?): THubAuthContainerFlowFragment {
            getTHubAuthFlowViewModel(activity).startSignUp()
            return THubAuthContainerFlowFragment().apply { arguments = extras }
        }
    }

    /**
     * Set in onViewCreated; reading vm before that throws.
     */
    private var _vm: THubAuthFlowViewModel? = null
    private val vm get() = _vm!!

    private var _spinner: LogoSpinningWheel? = null

    /**
     * shownAny tells the sign-in/sign-up choice screen, whose step is null, apart from nothing
     * being shown yet.
     */
    private var shownStep: TCMAppsAuthStep? = null
    private var shownAny = false

    private val onStepChange = Observer<TCMAppsAuthStep?> { step -> showStep(step) }

    /**
     * The spinner turns only while a request runs; every other status stops it.
     */
    private val onNetworkStatusChange = Observer<NetworkState.Status?> { status ->
        if (status == NetworkState.Status.RUNNING) _spinner?.start() else _spinner?.stop()
    }

    private val onError = Observer<ErrorResult?> { error ->
        error ?: return@Observer
        val activity = owner ?: return@Observer
        activity.showDialog(
            MaterialAlertDialogBuilder(activity)
                .setTitle(error.cause)
                .setMessage(error.message)
                .setNeutralButton(R.string.activity_user_signin_unexpected_error_dialog_neutral_button, null)
        )
    }

    private val onLoginStatusChange = Observer<THubManager.LOGIN_RESULT?> { result ->
        if (result == THubManager.LOGIN_RESULT.LOGGED_IN || result == THubManager.LOGIN_RESULT.LOGGED_IN_AND_DATA_RESTORED) {
            // A new account may still have its picture to upload; any other login ends the flow.
            if (vm.mode.value != TCMAuthStateMode.SIGNUP || vm.step.value == TCMAppsAuthStep.LOGIN_COMPLETE) {
                owner?.closeUserBottomSheet()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(inflater.context)
        root.addView(
            FragmentContainerView(inflater.context).apply { id = R.id.thub_auth_flow_container },
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        val spinnerBinding = IncludeWaitSpinnerWithLogoBinding.inflate(inflater, root, true)
        _spinner = LogoSpinningWheel(this, spinnerBinding)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The model comes from the activity, so every screen of the flow and both factories share
        // one instance.
        _vm = getTHubAuthFlowViewModel(requireActivity())
        // LiveData hands an observer the current value, so a step that is already set is shown
        // right away.
        vm.step.observe(viewLifecycleOwner, onStepChange)
        // A flow that was never started (e.g. after the process was recreated) begins at the
        // sign-in / sign-up choice.
        if (vm.step.value == null && childFragmentManager.findFragmentById(R.id.thub_auth_flow_container) == null) {
            // Only when no step is set and the container is empty does the choice screen appear; a
            // restored child fragment is kept.
            showStep(null)
        }
        vm.networkStatus.observe(viewLifecycleOwner, onNetworkStatusChange)
        vm.error.observe(viewLifecycleOwner, onError)
        vm.loginStatus.observe(viewLifecycleOwner, onLoginStatusChange)
    }

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        // The spinner takes the church, so its logo follows the current church.
        newChurch?.let { _spinner?.setChurch(it) }
    }

    override fun onBackPressed(): Boolean {
        // Before the view exists there is no model, and back is left unhandled.
        val viewModel = _vm ?: return false
        // Once logged in (e.g. on the picture step of a new account) back just ends the flow.
        if (THubManager.isIdentified) {
            owner?.closeUserBottomSheet()
            return true
        }
        // Whether back was handled is left to the model's goBack.
        return viewModel.goBack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fields are reset, so after the view is recreated the current step is put into the
        // new container again.
        _spinner = null
        shownStep = null
        shownAny = false
    }

    private fun showStep(step: TCMAppsAuthStep?) {
        // The final step never gets a screen. It closes the sheet only if the user is logged in;
        // otherwise the current screen stays.
        if (step == TCMAppsAuthStep.LOGIN_COMPLETE) {
            if (THubManager.isLoggedIn) {
                owner?.closeUserBottomSheet()
            }
            return
        }
        // A step that is delivered again while its screen is still in the container causes no
        // replacement, so the screen keeps its state.
        if (shownAny && step == shownStep && childFragmentManager.findFragmentById(R.id.thub_auth_flow_container) != null) {
            return
        }
        val fragment: Fragment = when (step) {
            null -> THubSignInUpFragment.newInstance(arguments)
            TCMAppsAuthStep.EMAIL -> THubEmailVerificationFragment.newInstance(arguments)
            TCMAppsAuthStep.EMAIL_CODE -> THubEmailCodeAuthenticationFragment.newInstance(arguments)
            TCMAppsAuthStep.PHONE -> THubPhoneVerificationFragment.newInstance(arguments)
            TCMAppsAuthStep.PHONE_CODE -> THubPhoneCodeAuthenticationFragment.newInstance(arguments)
            TCMAppsAuthStep.PHONE_SELECTION -> THubChoosePhoneNumberFragment.newInstance(arguments)
            TCMAppsAuthStep.FULL_NAME -> EnterFullNameFragment.newInstance(arguments)
            TCMAppsAuthStep.PIN -> CreateConfirmPinFragment.newInstance(arguments)
            TCMAppsAuthStep.PROFILE_PICTURE -> UploadProfilePhotoFragment.newInstance(arguments)
            TCMAppsAuthStep.LOGIN_COMPLETE -> return
        }
        shownStep = step
        shownAny = true
        // Committing after the state is saved would throw IllegalStateException, so no transaction
        // is made then, though shownStep and shownAny are still updated.
        if (!childFragmentManager.isStateSaved) {
            childFragmentManager.beginTransaction()
                .replace(R.id.thub_auth_flow_container, fragment)
                .commit()
        }
    }
}
