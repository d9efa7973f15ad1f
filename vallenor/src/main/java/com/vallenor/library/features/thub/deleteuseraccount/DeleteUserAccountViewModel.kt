/*
 * Runs a multi-screen account deletion flow. The user picks password, email-code or SMS-code
 * verification, this view model requests and checks the matching challenge through THubRepository,
 * and on success asks THubManager to delete the account. Inputs and tokens gathered along the way
 * live in deleteAccountData. The current screen is published through deleteUserAccountProcessStep,
 * while stepList remembers which screens goBack can return to. Each remote call runs on
 * Dispatchers.IO inside viewModelScope, posting RUNNING before and IDLE after, and failures go
 * through postError.
 */
package com.vallenor.library.features.thub.deleteuseraccount

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import arrow.core.Either
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.features.thub.THubRepository
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.util.NetworkState
import com.vallenor.library.viewmodel.SingleLiveEvent
import com.cyvaro.kmm.thub.TCMTHubAuthFlowManager
import com.cyvaro.kmm.thub.TCMTHubManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeleteUserAccountViewModel(application: Application) :
    AndroidViewModel(application) {
    companion object {
        private val DEBUG = false
        private val TAG = DeleteUserAccountViewModel::class.java.simpleName
    }

    /**
     * Every remote call posts RUNNING, then IDLE, and postError follows with FAILED. These
     * postValue calls happen in the same main-thread turn, so on error an observer normally sees
     * only FAILED.
     */
    val networkStatus = MutableLiveData<NetworkState.Status>(NetworkState.Status.IDLE)
    val error = SingleLiveEvent<ErrorResult>()

    /**
     * Shared state for the whole flow. Callers set email or phone here, and the challenge,
     * verification and deletion methods read and fill the other fields. clearData replaces it with
     * a fresh instance.
     */
    var deleteAccountData: DeleteAccountData = DeleteAccountData()
    /**
     * Also receives false when the region lookup itself fails.
     */
    val isValidPhoneRegion = SingleLiveEvent<Boolean>()

    //Auth step handling
    private val _deleteUserAccountProcessStep = SingleLiveEvent<DeleteUserAccountSteps>()
    private val _authStep = SingleLiveEvent<TCMTHubAuthFlowManager.TCMAppsAuthStep>()

    /**
     * Only startProcess and the three stepToVerifyWith methods append to this list. The confirm,
     * deleting and deleted steps are never recorded, so a goBack from the confirm screen drops the
     * verification entry and lands on the method selection step.
     */
    private val stepList = ArrayList<DeleteUserAccountSteps>()

    /**
     * With no argument it records the step currently held, which must not be null at that point.
     */
    private fun addToStepList(newStep: DeleteUserAccountSteps? = null) {
        val step = newStep ?: _deleteUserAccountProcessStep.value!!
        stepList.add(step)
    }

    /**
     * The setValue calls here require the main thread, while the step goes through postValue. When
     * startProcess or cancelProcess posts its own step right after, that later value normally
     * replaces START before observers run.
     */
    private fun clearData() {
        stepList.clear()
        deleteAccountData = DeleteAccountData()
        isValidPhoneRegion.value = null
        networkStatus.value = NetworkState.Status.IDLE
        error.value = null
        _deleteUserAccountProcessStep.postValue(DeleteUserAccountSteps.START)
    }

    /**
     * Passes the password and both verification tokens as they currently stand, any of which may
     * be null. Success moves the flow to ACCOUNT_DELETED.
     */
    private fun deleteAccount() {
        viewModelScope.launch {
            networkStatus.postValue(NetworkState.Status.RUNNING)
            val deletion = withContext(Dispatchers.IO) {
                THubManager.deleteAccount(
                    deleteAccountData.password,
                    deleteAccountData.phoneVerificationToken,
                    deleteAccountData.emailVerificationToken
                )
            }
            networkStatus.postValue(NetworkState.Status.IDLE)
            when (deletion) {
                is Either.Right -> stepToAccountDeleted()
                is Either.Left -> postError(deletion.value)
            }
        }
    }

    /**
     * Uses postValue for both values, so it can be called off the main thread.
     */
    private fun postError(errorResult: ErrorResult) {
        networkStatus.postValue(NetworkState.Status.FAILED)
        error.postValue(errorResult)
    }


    /**
     * The returned token is stored as emailToken for the later code check. No step change happens
     * here, because the caller posts VERIFICATION_EMAIL itself.
     */
    private fun requestEmailChallenge(email: String) {
        viewModelScope.launch {
            networkStatus.postValue(NetworkState.Status.RUNNING)
            val token = withContext(Dispatchers.IO) {
                THubRepository.sendEmailChallenge(
                    email,
                    TCMTHubManager.TCMThubAuthFlowType.DELETE_ACCOUNT,
                    "deletion"
                )
            }
            networkStatus.postValue(NetworkState.Status.IDLE)
            when (token) {
                is Either.Right -> deleteAccountData.emailToken = token.value
                is Either.Left -> postError(token.value)
            }
        }
    }

    /**
     * The token from a successful send is kept in phoneToken, which startSMSCodeAuthentication
     * requires before it will verify a code.
     */
    private fun requestSMSCode(phone: String) {
        viewModelScope.launch {
            networkStatus.postValue(NetworkState.Status.RUNNING)
            val token = withContext(Dispatchers.IO) {
                THubRepository.sendSMSChallenge(phone, "deletion")
            }
            networkStatus.postValue(NetworkState.Status.IDLE)
            when (token) {
                is Either.Right -> deleteAccountData.phoneToken = token.value
                is Either.Left -> postError(token.value)
            }
        }
    }

    private fun stepToAccountDeleted() {
        _deleteUserAccountProcessStep.postValue(DeleteUserAccountSteps.ACCOUNT_DELETED)
    }

    private fun stepToConfirmDelete() {
        _deleteUserAccountProcessStep.postValue(DeleteUserAccountSteps.CONFIRM_DELETE_ACCOUNT)
    }

    private fun stepToDeletingAccount() {
        _deleteUserAccountProcessStep.postValue(DeleteUserAccountSteps.DELETING_ACCOUNT)
    }

    /**
     * Checks the password by logging in with it. Only success matters, and the login value is
     * discarded. The flow then moves to CONFIRM_DELETE_ACCOUNT with the password still held for
     * deleteAccount.
     */
    private fun verifyPassword(email: String, password: String) {
        viewModelScope.launch {
            networkStatus.postValue(NetworkState.Status.RUNNING)
            val login = withContext(Dispatchers.IO) {
                THubRepository.loginWithPassword(email, password)
            }
            networkStatus.postValue(NetworkState.Status.IDLE)
            when (login) {
                is Either.Right -> stepToConfirmDelete()
                is Either.Left -> postError(login.value)
            }
        }
    }

    /**
     * A successful check yields a phone verification token, and deleteAccount later sends that
     * token rather than the SMS code.
     */
    private fun verifySMSCode(phoneToken: String, phoneCode: String) {
        viewModelScope.launch {
            networkStatus.postValue(NetworkState.Status.RUNNING)
            val smsCode = withContext(Dispatchers.IO) {
                THubRepository.verifyPhone(phoneToken, phoneCode)
            }
            networkStatus.postValue(NetworkState.Status.IDLE)
            when (smsCode) {
                is Either.Right -> {
                    deleteAccountData.phoneVerificationToken = smsCode.value
                    stepToConfirmDelete()
                }
                is Either.Left -> postError(smsCode.value)
            }
        }
    }

    /**
     * Unlike the SMS path, the challenge token comes from the caller instead of deleteAccountData.
     * The returned value becomes emailVerificationToken for deleteAccount.
     */
    fun authenticateEmailCode(token: String, code: String) {
        viewModelScope.launch {
            networkStatus.postValue(NetworkState.Status.RUNNING)
            val emailCodeValidation = withContext(Dispatchers.IO) {
                THubRepository.verifyEmail(token, code)
            }
            networkStatus.postValue(NetworkState.Status.IDLE)
            when (emailCodeValidation) {
                is Either.Right -> {
                    deleteAccountData.emailVerificationToken = emailCodeValidation.value
                    stepToConfirmDelete()
                }
                is Either.Left -> postError(emailCodeValidation.value)
            }
        }
    }

    fun cancelProcess() {
        clearData()
        _deleteUserAccountProcessStep.postValue(DeleteUserAccountSteps.CANCEL)
    }


    /**
     * Only an existing owner changes the step; false leaves the flow as it is.
     */
    fun checkIsAccountOwner(isExistingOwner: Boolean) {
        if (isExistingOwner) {
            _deleteUserAccountProcessStep.postValue(DeleteUserAccountSteps.INVALID_ACCOUNT)
        }
    }

    val deleteUserAccountProcessStep: LiveData<DeleteUserAccountSteps> get() {
        return _deleteUserAccountProcessStep
    }

    /***
     * Handles the backing out flow. Returns a bool of whether or not it can go back or not
     */
    fun goBack(): Boolean {
        // The last entry is the screen currently shown, so at least two entries are needed to go
        // back. Example: after startProcess and stepToVerifyWithEmail the list holds
        // SELECT_VERIFICATION_METHOD and VERIFICATION_EMAIL. goBack drops the email entry, posts
        // the selection step and returns true. A second call finds one entry and returns false.
        if (stepList.size > 1) {
            stepList.removeLast()
            val stepToGoBackTo = stepList.last()
            _deleteUserAccountProcessStep.postValue(stepToGoBackTo)
            return true
        } else {
            return false
        }
    }

    /**
     * Lookup failures are logged and reported as false instead of going through postError, so
     * networkStatus ends at IDLE and no error event is raised.
     */
    fun isPhoneRegionValid(countryCode: String) {
        viewModelScope.launch {
            networkStatus.postValue(NetworkState.Status.RUNNING)
            val isValid = withContext(Dispatchers.IO) {
                THubManager.isPhoneRegionValid(countryCode)
            }
            networkStatus.postValue(NetworkState.Status.IDLE)
            when (isValid) {
                is Either.Right -> isValidPhoneRegion.postValue(isValid.value)
                is Either.Left -> {
                    Log.e(TAG, "isPhoneRegionValid() error: ${isValid.value.message}")
                    isValidPhoneRegion.postValue(false)
                }
            }
        }
    }

    /**
     * Needs the email the caller stored earlier. A missing one produces a generic error instead of
     * a request.
     */
    fun resendEmailChallenge() {
        if (deleteAccountData.email.isNullOrEmpty()) {
            postError(ErrorResult(cause = "Error", message = "Please try again"))
        } else {
            requestEmailChallenge(deleteAccountData.email.toString())
        }
    }

    /**
     * On success the new token replaces phoneToken.
     */
    fun resendSMSCode(){
        if (deleteAccountData.phone.isNullOrEmpty()) {
            postError(ErrorResult(cause = "Error", message = "Please try again"))
        } else {
            requestSMSCode(deleteAccountData.phone.toString())
        }
    }

    /***
     * Final step for password, email or phone verification
     *
     */
    fun startAccountDeletion() {
        //set current step first so we immediately get the loading state
        stepToDeletingAccount()
        // DELETING_ACCOUNT has already been posted, so when all three credentials are missing the
        // error appears on that step. Any one of the three is enough to proceed.
        if (deleteAccountData.password.isNullOrEmpty() &&
            deleteAccountData.emailVerificationToken.isNullOrEmpty() &&
            deleteAccountData.phoneVerificationToken.isNullOrEmpty()
        ) {
            postError(ErrorResult(cause = "Error", message = "Please try again"))
        } else {
            deleteAccount()
        }
    }

    /**
     * Keeps the password in deleteAccountData before checking it, so a later startAccountDeletion
     * sends the same value.
     */
    fun startPasswordAuthentication(password: String) {
        deleteAccountData.password = password
        verifyPassword(
            deleteAccountData.email.toString(),
            deleteAccountData.password.toString()
        )
    }

    /***
     * Starts the process for deleting a user account, clears any old data just in case.
     */
    fun startProcess() {
        // Clearing first gives a restarted flow an empty history, so the selection step becomes
        // the only stepList entry.
        clearData()
        _deleteUserAccountProcessStep.postValue(DeleteUserAccountSteps.SELECT_VERIFICATION_METHOD)
        addToStepList(DeleteUserAccountSteps.SELECT_VERIFICATION_METHOD)
    }

    fun startSMSCodeAuthentication(code: String) {
        deleteAccountData.phoneCode = code;
        // The code is stored before this check, so even a rejected empty code overwrites
        // phoneCode. phoneToken exists only after requestSMSCode has succeeded.
        if (deleteAccountData.phoneToken.isNullOrEmpty() || code.isEmpty()) {
            postError(ErrorResult(cause = "Error", message = "Please try again"))
        } else {
            verifySMSCode(
                deleteAccountData.phoneToken.toString(),
                deleteAccountData.phoneCode.toString()
            )
        }
    }

    /***
     * Starts the process for sending an email verification code to the user.
     */
    fun stepToVerifyWithEmail() {
        // The password is dropped before the email check, so it is cleared even when the step then
        // fails, whereas the phone route clears it only after its check passes. The challenge
        // token arrives later, after the screen change.
        deleteAccountData.password = null
        if (deleteAccountData.email.isNullOrEmpty()) {
            postError(ErrorResult(cause = "Error", message = "Please try again"))
        } else {
            requestEmailChallenge(deleteAccountData.email.toString())
            _deleteUserAccountProcessStep.postValue(DeleteUserAccountSteps.VERIFICATION_EMAIL)
            addToStepList(DeleteUserAccountSteps.VERIFICATION_EMAIL)
        }
    }

    /**
     * No request is made here; the password is checked only when startPasswordAuthentication is
     * called.
     */
    fun stepToVerifyWithPassword() {
        _deleteUserAccountProcessStep.postValue(DeleteUserAccountSteps.VERIFICATION_PASSWORD)
        addToStepList(DeleteUserAccountSteps.VERIFICATION_PASSWORD)
    }

    fun stepToVerifyWithPhone() {
        if (deleteAccountData.phone.isNullOrEmpty()) {
            postError(ErrorResult(cause = "Error", message = "Please try again"))
        } else {
            deleteAccountData.password = null
            requestSMSCode(deleteAccountData.phone.toString())
            _deleteUserAccountProcessStep.postValue(DeleteUserAccountSteps.VERIFICATION_PHONE)
            addToStepList(DeleteUserAccountSteps.VERIFICATION_PHONE)
        }
    }
}
