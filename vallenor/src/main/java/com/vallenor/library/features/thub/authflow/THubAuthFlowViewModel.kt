/*
 * Runs a multi-step sign-in and sign-up flow for a view layer. Each user action stores its input
 * in thubAuthData and sends one action to THubRepository. The response then picks the next step,
 * reports an error, or carries a session that leads to loading the user and posting a login
 * result. The current mode and step are exposed as LiveData, and stepList keeps a back stack of
 * mode and step pairs that goBack pops, while networkStatus reports progress around each
 * background call. startSignIn or startSignUp should come first, since they reset the session
 * data, the back stack and every status value before a new flow begins.
 */
package com.vallenor.library.features.thub.authflow

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import arrow.core.Either
import com.vallenor.library.LibApplication
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.features.thub.THubRepository
import com.vallenor.library.model.User
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.util.NetworkState
import com.vallenor.library.viewmodel.SingleLiveEvent
import com.cyvaro.kmm.thub.TCMTHubAuthFlowManager.TCMAppsAuthFlowManagerAction
import com.cyvaro.kmm.thub.TCMTHubAuthFlowManager.TCMAppsAuthStep
import com.cyvaro.kmm.thub.TCMTHubAuthFlowManager.TCMAuthStateMode
import com.cyvaro.kmm.thub.TCMTHubService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds one flow's state for the lifetime of the ViewModel; the application is cast to
 * LibApplication, so the cast throws if the app's Application class is of another type.
 */
internal class THubAuthFlowViewModel(application: Application) : AndroidViewModel(application) {

    internal companion object {
        /**
         * When false, every Log call guarded by it is skipped; the region-check failure in
         * isPhoneRegionValid is logged regardless.
         */
        private const val DEBUG = false
        private val TAG = THubAuthFlowViewModel::class.java.simpleName

        // country codes that are currently allowed
        val VALID_COUNTRY_CODES = setOf(
            "US",
            "AU",
            "CA",
            "NZ",
            "SG",
            "HK",
            "GB",
            "JP",
        )
    }

    // The AndroidApplication
    val app = application as LibApplication
    /**
     * Reset to false by resetAuthFlow at the start of each flow.
     */
    var createAccount: Boolean = false

    // Tracks the background network request state
    val networkStatus = MutableLiveData(NetworkState.Status.IDLE)

    // Holds any errors generated during the current authentication flow
    val error = SingleLiveEvent<ErrorResult>()

    // Tracks if the region is allowed to use the flow to start with
    val isValidPhoneRegion = SingleLiveEvent<Boolean>()

    // Provides the outcome for the tHUb login/authentication process
    val loginStatus = SingleLiveEvent<THubManager.LOGIN_RESULT>()

    // To track session related data as the user goes through the authentication flow
    var thubAuthData = THubAuthData(application)

    // Current authentication mode and step
    private val _mode = MutableLiveData(TCMAuthStateMode.SIGNIN)
    /**
     * Starts with no value, so step.value is null until a start method, switchStep or a response
     * posts one.
     */
    private val _step = MutableLiveData<TCMAppsAuthStep>()
    val mode: LiveData<TCMAuthStateMode> get() = _mode
    val step: LiveData<TCMAppsAuthStep> get() = _step

    /**
     * Back stack of visited (mode, step) pairs, oldest first; goBack never pops the bottom entry,
     * and a mode switch in addToStepList trims it down to that bottom entry.
     */
    val stepList = mutableListOf<Pair<TCMAuthStateMode, TCMAppsAuthStep>>()
    private fun clearStepList() {
        stepList.clear()
    }

    /**
     * Pushes a pair, filling a null mode or step from the current LiveData values. If a non-null
     * new mode differs from the top entry's mode, every entry above the bottom one is dropped
     * first; for example [(SIGNIN, EMAIL), (SIGNIN, PHONE)] plus (SIGNUP, EMAIL) becomes [(SIGNIN,
     * EMAIL), (SIGNUP, EMAIL)]. A null mode never trims.
     */
    private fun addToStepList(newMode: TCMAuthStateMode?, newStep: TCMAppsAuthStep?) {
        newMode?.let {
            if (stepList.lastOrNull()?.first?.let { it != newMode } == true) {
                // they've switched modes so lets clear out
                // the stepList before we add the new mode/step
                while(stepList.size > 1) {
                    stepList.removeLast()
                }
            }
        }
        // _mode is created with SIGNIN so it holds a value; this reads the last applied value, not
        // one still pending from postValue.
        val mode = newMode ?: _mode.value!!
        // A null newStep needs _step to already hold a value, or the !! throws.
        val step = newStep ?: _step.value!!
        stepList.add(Pair(mode, step))
    }

    private val _emailScreenType = MutableLiveData(THubAuthFlowEmailScreenType.IN_FLOW)
    val emailScreenType: LiveData<THubAuthFlowEmailScreenType> get() = _emailScreenType

    /**
     * Replaces the whole session object rather than clearing its fields, so any holder of the old
     * THubAuthData keeps the old values.
     */
    private fun clearAuthFlowData() {
        thubAuthData = THubAuthData(getApplication())
    }

    /**
     * Assigns LiveData values directly, which is only allowed on the main thread, so startSignIn
     * and startSignUp must be called from there.
     */
    private fun resetAuthFlow() {
        clearStepList()
        clearAuthFlowData()
        createAccount = false
        loginStatus.value = THubManager.LOGIN_RESULT.NOT_LOGGED_IN
        isValidPhoneRegion.value = null
        error.value = null
        networkStatus.value = NetworkState.Status.IDLE
    }

    /**
     * Runs one flow action on the IO dispatcher and routes the result. A next step is posted and
     * pushed onto stepList. A session response either reports an error or hands the token and user
     * to retrieveUserData, and a phone number selection is saved into the session. A Left becomes
     * an error event with networkStatus FAILED. Only postValue is used inside, because this code
     * runs off the main thread.
     */
    private fun performAction(action: TCMAppsAuthFlowManagerAction) {
        if (DEBUG) { Log.d(TAG, "performAction() action: $action") }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                networkStatus.postValue(NetworkState.Status.RUNNING)
                // Reads thubAuthData.authData when the coroutine runs, so fields set by the
                // calling user-action method just before are included.
                val flowResponse = THubRepository.performTHubAuthAction(_mode.value!!, action, thubAuthData.authData)
                when (flowResponse) {
                    is Either.Right -> {
                        // show the nextStep UI from the response after this step if we have one
                        flowResponse.value?.nextStep?.let { nextStep ->
                            if (nextStep != TCMAppsAuthStep.LOGIN_COMPLETE) {
                                // LOGIN_COMPLETE leaves the status RUNNING so the loading overlay
                                // stays up while retrieveUserData loads the user and posts SUCCESS
                                // itself.
                                networkStatus.postValue(NetworkState.Status.SUCCESS)
                            }
                            _step.postValue(nextStep)
                            // Passing a null mode makes this push use the current mode, so a
                            // response never triggers the mode-switch trimming.
                            addToStepList(null, nextStep)
                        } ?: run {
                            // no next step in the response, stop the loading overlay
                            networkStatus.postValue(NetworkState.Status.SUCCESS)
                        }
                        // Checked after the next-step handling, so one response can both move to a
                        // step and report an error or start loading the user.
                        flowResponse.value?.sessionResponse?.let { sessionResponse ->
                            when {
                                // error
                                sessionResponse.error != null -> {
                                    if (DEBUG) { Log.e(TAG, "performAction() error: ${sessionResponse.error!!.message}") }
                                    error.postValue(ErrorResult("LOGIN ERROR", "Trouble logging in please try again"))
                                    // stop the loading overlay and show the error
                                    networkStatus.postValue(NetworkState.Status.SUCCESS)
                                }
                                // success
                                sessionResponse.token != null && sessionResponse.user != null -> {
                                    // No Activity is at hand here, so null is passed on to
                                    // THubManager.getUserStateAfterLogin.
                                    retrieveUserData(
                                        activity = null,
                                        token = sessionResponse.token!!,
                                        user = sessionResponse.user!!
                                    )
                                }
                                // unknown error
                                else -> {
                                    if (DEBUG) { Log.e(TAG, "performAction() error: Trouble logging in please try again") }
                                    error.postValue(ErrorResult("LOGIN ERROR", "Trouble logging in please try again"))
                                    // stop the loading overlay and show the error
                                    networkStatus.postValue(NetworkState.Status.SUCCESS)
                                }
                            }
                        }
                        // After this, phone holds the new number, which selectPhone compares
                        // against the user's choice to set useNewNumber.
                        flowResponse.value?.phoneNumberSelection?.let { phoneNumberSelection ->
                            // we save the new number as phone and the account one as the previousPhone
                            thubAuthData.authData.phone = phoneNumberSelection.newNumber
                            thubAuthData.previousPhone = phoneNumberSelection.currentAccountNumber
                        }
                    }
                    is Either.Left -> {
                        if (DEBUG) { Log.e(TAG, "performAction() error: ${flowResponse.value.message}") }
                        error.postValue(
                            ErrorResult(
                                flowResponse.value.cause,
                                flowResponse.value.message
                            )
                        )
                        // FAILED only for a Left; session-level errors above post SUCCESS, so only
                        // the error event signals them.
                        networkStatus.postValue(NetworkState.Status.FAILED)
                    }
                }
            }
        }
    }

    /**
     * Builds a User from the THub user, marking it account owner when any of its organizations has
     * owner set, then asks THubManager for the post-login state. Only LOGGED_IN and
     * LOGGED_IN_AND_DATA_RESTORED are posted, together with SUCCESS. For any other result nothing
     * is posted, so networkStatus stays RUNNING and loginStatus keeps its prior value.
     */
    internal fun retrieveUserData(activity: Activity?, token: String, user: TCMTHubService.THubUser) {
        if (DEBUG) { Log.d(TAG, "retrieveUserData() user: $user") }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                networkStatus.postValue(NetworkState.Status.RUNNING)
                val loggedInUser = THubRepository.LoggedInUser(
                    token,
                    User(
                        user.id,
                        user.email,
                        user.phone,
                        user.firstName,
                        user.lastName
                    ).apply {
                        // owner if any of the user's organizations lists them as owner
                        isAccountOwner = user.organizations.any { it.owner }
                    }
                )
                when (val result = THubManager.getUserStateAfterLogin(activity, loggedInUser)) {
                    THubManager.LOGIN_RESULT.LOGGED_IN_AND_DATA_RESTORED, THubManager.LOGIN_RESULT.LOGGED_IN -> {
                        if (DEBUG) { Log.d(TAG, "retrieveUserData() loginStatus: $result") }
                        loginStatus.postValue(result)
                        networkStatus.postValue(NetworkState.Status.SUCCESS)
                    }
                    else -> {} // @TODO - haven't seen this is yet
                }
            }
        }
    }

    /**
     * User Actions
     */
    fun authenticateEmailCode(code: String) {
        if (DEBUG) { Log.d(TAG, "authenticateEmailCode() email: ${thubAuthData.authData.email}") }
        // Falls back to the email saved in settings by sendEmailCode or doLoginEmailPassword when
        // the session email is null or empty, such as after resetAuthFlow recreated the session.
        if (thubAuthData.authData.email.isNullOrEmpty()) {
            thubAuthData.authData.email = app.settingsUtils.authVerificationEmail
        }
        thubAuthData.authData.emailCode = code
        performAction(TCMAppsAuthFlowManagerAction.EMAILCODE)
    }

    fun authenticatePhoneCode(code: String) {
        if (DEBUG) { Log.d(TAG, "authenticatePhoneCode()") }
        thubAuthData.authData.phoneCode = code
        performAction(TCMAppsAuthFlowManagerAction.PHONECODE)
    }

    fun confirmPin(pin: String) {
        if (DEBUG) { Log.d(TAG, "confirmPin()") }
        thubAuthData.authData.pin = pin
        performAction(TCMAppsAuthFlowManagerAction.PIN)
    }

    fun doLoginEmailPassword(email: String, password: String) {
        if (DEBUG) { Log.d(TAG, "doLoginEmailPassword() email: $email") }
        // Persisting the email lets authenticateEmailCode recover it later even if the session
        // data no longer holds it.
        app.settingsUtils.authVerificationEmail = email
        thubAuthData.authData.email = email
        thubAuthData.authData.password = password
        performAction(TCMAppsAuthFlowManagerAction.EMAILPASSWORD)
    }

    fun enterName(firstName: String, lastName: String) {
        if (DEBUG) { Log.d(TAG, "enterName() firstName: $firstName lastName: $lastName") }
        thubAuthData.authData.firstName = firstName
        thubAuthData.authData.lastName = lastName
        performAction(TCMAppsAuthFlowManagerAction.FULLNAME)
    }

    /**
     * Pops the current entry and restores the one below it, posting that entry's mode only when it
     * differs from the current mode. With zero or one entry it changes nothing and returns false,
     * so the caller can handle back itself.
     */
    fun goBack(): Boolean {
        if (stepList.size > 1) {
            stepList.removeLast()
            val last = stepList.last()
            if (last.first != mode.value) {
                _mode.postValue(last.first)
            }
            _step.postValue(last.second)
            return true
        }
        return false
    }

    /**
     * Posts IDLE rather than SUCCESS once the check returns, and reports the answer through
     * isValidPhoneRegion; a Left counts as an invalid region.
     */
    fun isPhoneRegionValid(countryCode: String) {
        viewModelScope.launch {
            networkStatus.postValue(NetworkState.Status.RUNNING)
            val regionCheckResponse = withContext(Dispatchers.IO) {
                THubManager.isPhoneRegionValid(countryCode)
            }
            networkStatus.postValue(NetworkState.Status.IDLE)
            when (regionCheckResponse) {
                is Either.Right -> {
                    isValidPhoneRegion.postValue(regionCheckResponse.value)
                }
                is Either.Left -> {
                    Log.e(TAG, "isPhoneRegionValid() error: ${regionCheckResponse.value.message}")
                    isValidPhoneRegion.postValue(false)
                }
            }
        }
    }

    fun resendEmaildCode() {
        // Unlike resendSMSCode there is no check first; the EMAIL action goes out with whatever
        // email the session holds.
        performAction(TCMAppsAuthFlowManagerAction.EMAIL)
    }

    fun resendSMSCode() {
        // With a null or empty phone no action is sent; only a generic error event is posted.
        if (!thubAuthData.authData.phone.isNullOrEmpty()) {
            performAction(TCMAppsAuthFlowManagerAction.PHONE)
        } else {
            error.postValue(ErrorResult("Error", "Please try again"))
        }
    }

    fun selectPhone(phoneNumber: String) {
        if (DEBUG) { Log.d(TAG, "selectPhone() phoneNumber: $phoneNumber") }
        // After a phone number selection response, phone holds the new number, so choosing it
        // gives true and choosing any other, such as previousPhone, gives false.
        thubAuthData.authData.useNewNumber = phoneNumber == thubAuthData.authData.phone
        performAction(TCMAppsAuthFlowManagerAction.PHONE_SELECTION)
    }

    fun sendEmailCode(email: String) {
        if (DEBUG) { Log.d(TAG, "sendEmailCode() email: $email") }
        app.settingsUtils.authVerificationEmail = email
        thubAuthData.authData.email = email
        performAction(TCMAppsAuthFlowManagerAction.EMAIL)
    }

    fun sendSMSCode(phone: String) {
        if (DEBUG) { Log.d(TAG, "sendSMSCode() phone: $phone") }
        thubAuthData.authData.phone = phone
        performAction(TCMAppsAuthFlowManagerAction.PHONE)
    }

    fun startEmailSignIn() {
        if (DEBUG) { Log.d(TAG, "startEmailSignIn()") }
        // updateMode empties the back stack and seeds it with the current step, if any, before
        // (SIGNIN, EMAIL) is pushed below.
        if (mode.value != TCMAuthStateMode.SIGNIN) {
            updateMode(TCMAuthStateMode.SIGNIN)
        }
        _emailScreenType.postValue(THubAuthFlowEmailScreenType.SIGN_IN)
        _step.postValue(TCMAppsAuthStep.EMAIL)
        addToStepList(TCMAuthStateMode.SIGNIN, TCMAppsAuthStep.EMAIL)
    }

    fun startEmailVerification(screenType: THubAuthFlowEmailScreenType) {
        if (DEBUG) { Log.d(TAG, "startEmailVerification() screenType: ${screenType.name}") }
        // Keeps the current mode; besides moving to EMAIL, only emailScreenType changes.
        _emailScreenType.postValue(screenType)
        _step.postValue(TCMAppsAuthStep.EMAIL)
        addToStepList(null, TCMAppsAuthStep.EMAIL)
    }

    fun startPhoneSignIn() {
        if (DEBUG) { Log.d(TAG, "startPhoneSignIn()") }
        if (mode.value != TCMAuthStateMode.SIGNIN) {
            updateMode(TCMAuthStateMode.SIGNIN)
        }
        _step.postValue(TCMAppsAuthStep.PHONE)
        addToStepList(TCMAuthStateMode.SIGNIN, TCMAppsAuthStep.PHONE)
    }

    /**
     * resetAuthFlow clears the back stack at once, while the mode and a null step are posted and
     * reach observers later on the main thread.
     */
    fun startSignIn() {
        if (DEBUG) { Log.d(TAG, "startSignIn()") }
        resetAuthFlow()
        _mode.postValue(TCMAuthStateMode.SIGNIN)
        _step.postValue(null) // @TODO - what should this be?
    }

    fun startSignUp() {
        if (DEBUG) { Log.d(TAG, "startSignUp()") }
        resetAuthFlow()
        // Same as startSignIn but in SIGNUP mode.
        _mode.postValue(TCMAuthStateMode.SIGNUP)
        _step.postValue(null) // @TODO - what should this be?
    }

    /**
     * Replaces the top back-stack entry with the new step, keeping that entry's mode; on an empty
     * stack the step is posted but nothing is pushed. A null updatedStep is filled from the
     * current _step value when pushed.
     */
    fun switchStep(updatedStep: TCMAppsAuthStep?) {
        if (DEBUG) { Log.d(TAG, "switchStep() updatedStep: ${updatedStep?.name}") }
        _step.postValue(updatedStep)
        stepList.removeLastOrNull()?.let { last ->
            addToStepList(last.first, updatedStep)
        }
    }

    /**
     * Restarts the back stack in the new mode, seeded with the current step if one is set, so
     * goBack cannot return to steps from the previous mode.
     */
    fun updateMode(updatedMode: TCMAuthStateMode) {
        if (DEBUG) { Log.d(TAG, "updateMode() updatedMode: $updatedMode") }
        _mode.postValue(updatedMode)
        clearStepList()
        _step.value?.let { step ->
            addToStepList(updatedMode, step)
        }
    }
}
