/*
 * Keeps a list of pending join requests and answers them as a leader. retrievePendingJoinRequests
 * calls the organization-wide endpoint when groupId is blank and the per-group endpoint otherwise,
 * and posts the list. acceptJoinRequest and declineJoinRequest share answer, which runs the given
 * call and, when the reply has no error, removes that request from the current list without
 * fetching again. Only an instance with a group id loads on construction; the all-groups instance
 * waits for an explicit call.
 */
package com.vallenor.library.features.peoplegroups.pendingrequest

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.vallenor.library.LibApplication
import com.vallenor.library.features.peoplegroups.AppsGroupsService
import com.vallenor.library.features.peoplegroups.GroupJoinRequestDTO
import com.vallenor.library.features.peoplegroups.PlainResponseDTO
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroup
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.repository.RetrofitServiceBuilder
import com.vallenor.library.util.NetworkState
import com.vallenor.library.viewmodel.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The pending join requests the user can answer as a leader: those of one group when [groupId] is
 * given (UserGroupViewModelFactory), otherwise those of all the user's groups
 * (ChurchDependantViewModelFactory). An answered request leaves the list.
 */
class PendingRequestViewModel(
    application: LibApplication,
    val church: Church,
    val groupId: String? = null
) : AndroidViewModel(application) {

    /**
     * Built lazily, so the shared service is first touched on the first request.
     */
    private val service: AppsGroupsService by lazy { RetrofitServiceBuilder.appsGroupService }

    val networkStatus = MutableLiveData(NetworkState.Status.IDLE)
    /**
     * Delivers each error once to its observers.
     */
    val error = SingleLiveEvent<ErrorResult>()

    /**
     * Has no initial value, so observers receive nothing until the first successful load.
     */
    private val _pendingJoinRequests = MutableLiveData<List<GroupJoinRequestDTO>>()
    val pendingJoinRequests: LiveData<List<GroupJoinRequestDTO>> = _pendingJoinRequests

    /**
     * Replaced by each new request, so cancel reaches only the latest one.
     */
    private var job: Job? = null

    init {
        // The group's screen (MyGroupDetailsFragment) counts its requests without asking for them
        if (!groupId.isNullOrBlank()) retrievePendingJoinRequests()
    }

    private fun postError(errorValue: ErrorResult) {
        networkStatus.postValue(NetworkState.Status.FAILED)
        error.postValue(errorValue)
    }

    fun cancel() {
        job?.cancel()
    }

    /**
     * Sets the value synchronously, so it must be called on the main thread.
     */
    fun resetNetworkStatus() {
        networkStatus.value = NetworkState.Status.IDLE
    }

    fun retrievePendingJoinRequests() {
        // Returns before posting RUNNING, so an unidentified user leaves the status and the list
        // untouched.
        if (!THubManager.isIdentified) return
        networkStatus.postValue(NetworkState.Status.RUNNING)
        job = viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // Runs inside try, so any exception it throws is reported as a connection
                    // error.
                    val organizationId = church.requireOrganizationId()
                    // For example, a null or "  " group id lists the requests of all groups, while
                    // "g1" lists only that group's requests.
                    val response = if (groupId.isNullOrBlank()) {
                        service.getPendingJoinRequests(THubManager.bearerToken, organizationId)
                    } else {
                        service.getGroupPendingJoinRequests(THubManager.bearerToken, organizationId, groupId)
                    }
                    if (response.data != null) {
                        _pendingJoinRequests.postValue(response.data)
                        networkStatus.postValue(NetworkState.Status.SUCCESS)
                    } else {
                        // On failure the previous list stays; only the status and the error
                        // change.
                        postError(ErrorResult(response.error ?: "Indeterminate error", response.message))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    postError(ErrorResult("Connection Error", e.localizedMessage))
                }
            }
        }
    }

    fun acceptJoinRequest(group: PeopleGroup, requestId: String) {
        answer(group, requestId) { organizationId ->
            service.acceptJoinRequest(THubManager.bearerToken, organizationId, group.id, requestId)
        }
    }

    fun declineJoinRequest(group: PeopleGroup, requestId: String) {
        answer(group, requestId) { organizationId ->
            service.declineJoinRequest(THubManager.bearerToken, organizationId, group.id, requestId)
        }
    }

    /**
     * call receives the organization id; each caller's lambda supplies the token, the group id and
     * the request id.
     */
    private fun answer(group: PeopleGroup, requestId: String, call: suspend (String) -> PlainResponseDTO) {
        networkStatus.postValue(NetworkState.Status.RUNNING)
        job = viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val response = call(church.requireOrganizationId())
                    // Success means a null or blank error; result is not read. For example,
                    // {"result":"success"} counts as success, and so does {"error":""}.
                    if (response.error.isNullOrBlank()) {
                        _pendingJoinRequests.postValue(
                            _pendingJoinRequests.value.orEmpty()
                                .filterNot { it.id == requestId && it.groupId == group.id }
                        )
                        networkStatus.postValue(NetworkState.Status.SUCCESS)
                    } else {
                        // On an error reply the list stays unchanged, so the request remains
                        // visible.
                        postError(ErrorResult(response.error, response.message))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    postError(ErrorResult("Connection Error", e.localizedMessage))
                }
            }
        }
    }
}
