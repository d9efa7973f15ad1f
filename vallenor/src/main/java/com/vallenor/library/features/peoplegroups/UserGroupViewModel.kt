/*
 * Keeps one group's state as LiveData: the group, its events newest first, a join status, and a
 * network status with one-shot errors. Construction seeds the group from the church's peoplegroups
 * area when it is already known there, then starts a refresh right away. Every operation posts
 * RUNNING, runs on Dispatchers.IO in viewModelScope, and ends with SUCCESS or, through postError,
 * FAILED plus an ErrorResult. When the church has no peoplegroups area, refreshGroup, leave and
 * updateGroup all return without doing anything.
 */
package com.vallenor.library.features.peoplegroups

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import arrow.core.Either
import com.vallenor.library.LibApplication
import com.vallenor.library.area.PeopleGroupsArea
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
 * One group of the church's "peoplegroups" area (built by UserGroupViewModelFactory with the group
 * id): its details, its events feed, and the leader actions (update, leave). [joinStatus] follows
 * leaving (LEAVING, then the group's state) and saving (SAVING, SAVED or SAVE_ERROR).
 */
class UserGroupViewModel(application: LibApplication, val church: Church, val groupId: String) :
    AndroidViewModel(application) {

    /**
     * Null when the church has no area of this type, which turns the group operations into no-ops.
     */
    private val area: PeopleGroupsArea? = church.getAreaByType<PeopleGroupsArea>("peoplegroups")
    private val service: AppsGroupsService by lazy { RetrofitServiceBuilder.appsGroupService }

    val networkStatus = MutableLiveData(NetworkState.Status.IDLE)
    /**
     * Delivers each error once, so a rotated screen does not show the same error again.
     */
    val error = SingleLiveEvent<ErrorResult>()

    private val _group = MutableLiveData<PeopleGroup?>()
    val group: LiveData<PeopleGroup?> = _group

    private val _groupEvents = MutableLiveData<List<GroupEventDTO>?>()
    val groupEvents: LiveData<List<GroupEventDTO>?> = _groupEvents

    /**
     * Carries the membership state and also the transient LEAVING, SAVING, SAVED and SAVE_ERROR
     * states of leave and updateGroup.
     */
    private val _joinStatus = MutableLiveData<PeopleGroup.JOIN_STATE>()
    val joinStatus: LiveData<PeopleGroup.JOIN_STATE> = _joinStatus

    /**
     * Only the most recently started operation is kept, so cancel stops that one alone.
     */
    private var job: Job? = null

    init {
        // Uses value rather than postValue, so observers attached right after construction see the
        // cached group immediately.
        area?.getEntryById(groupId)?.let { known ->
            _group.value = known
            _joinStatus.value = known.joinState
        }
        refreshGroup()
    }

    /**
     * Posts both values, so postError can be called from the IO coroutines.
     */
    private fun postError(errorValue: ErrorResult) {
        networkStatus.postValue(NetworkState.Status.FAILED)
        error.postValue(errorValue)
    }

    fun cancel() {
        job?.cancel()
    }

    /**
     * Loads the group's details and its events again.
     */
    fun refreshGroup() {
        val groupsArea = area ?: return
        networkStatus.postValue(NetworkState.Status.RUNNING)
        job = viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Prefers the group already loaded here. If neither this view model nor the area
                // knows the group, details are skipped but events still load.
                val known = _group.value ?: groupsArea.getEntryById(groupId)
                if (known != null) {
                    when (val result = groupsArea.loadGroupDetails(known)) {
                        is Either.Left -> postError(result.value)
                        is Either.Right -> {
                            _group.postValue(result.value)
                            _joinStatus.postValue(result.value.joinState)
                        }
                    }
                }
                // Events load after the details. A failure here posts FAILED even when the details
                // succeeded.
                loadEvents()
                // SUCCESS is posted only while the status still reads RUNNING, so a FAILED value
                // that has already been applied is not overwritten.
                if (networkStatus.value == NetworkState.Status.RUNNING) {
                    networkStatus.postValue(NetworkState.Status.SUCCESS)
                }
            }
        }
    }

    private suspend fun loadEvents() {
        try {
            val response = service.getGroupEvents(
                bearerToken = THubManager.bearerToken,
                organizationId = church.requireOrganizationId(),
                groupId = groupId
            )
            // When both data and error are null, nothing is posted and the previous events stay.
            if (response.data != null) {
                // For example, events created at 10:00 and 12:00 come out with the 12:00 event
                // first.
                _groupEvents.postValue(response.data.sortedByDescending { it.createdAt })
            } else if (response.error != null) {
                postError(ErrorResult(response.error, response.message))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            postError(ErrorResult("Connection Error", e.localizedMessage))
        }
    }

    fun leave() {
        val groupsArea = area ?: return
        val current = _group.value ?: return
        networkStatus.postValue(NetworkState.Status.RUNNING)
        // LEAVING is posted before the request, so the screen can show progress while it runs.
        _joinStatus.postValue(PeopleGroup.JOIN_STATE.LEAVING)
        job = viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Starts from the unchanged group, so on failure joinStatus returns to its old
                // state; for example, JOINED, then LEAVING, then JOINED again.
                var result = current
                when (val left = groupsArea.leaveGroup(current)) {
                    is Either.Left -> postError(left.value)
                    is Either.Right -> {
                        result = left.value
                        _group.postValue(result)
                        networkStatus.postValue(NetworkState.Status.SUCCESS)
                    }
                }
                _joinStatus.postValue(result.joinState)
            }
        }
    }

    /**
     * Sends the leader's changes, then loads the group again.
     */
    fun updateGroup(data: UpdateGroupDataDTO) {
        val groupsArea = area ?: return
        val current = _group.value ?: return
        networkStatus.postValue(NetworkState.Status.RUNNING)
        // SAVING is posted before the request; it ends as SAVED or SAVE_ERROR.
        _joinStatus.postValue(PeopleGroup.JOIN_STATE.SAVING)
        job = viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val response = service.updateGroup(
                        bearerToken = THubManager.bearerToken,
                        organizationId = church.requireOrganizationId(),
                        groupId = current.id,
                        body = UpdateGroupRequestDTO(data)
                    )
                    if (response.data != null) {
                        // Clears the flag on the cached group itself before its details are loaded
                        // again.
                        current.isFullLoaded = false
                        // If reloading the details fails, the update itself still counts as saved:
                        // the old group is posted and the status becomes SAVED.
                        when (val result = groupsArea.loadGroupDetails(current)) {
                            is Either.Left -> _group.postValue(current)
                            is Either.Right -> _group.postValue(result.value)
                        }
                        networkStatus.postValue(NetworkState.Status.SUCCESS)
                        _joinStatus.postValue(PeopleGroup.JOIN_STATE.SAVED)
                    } else {
                        // When the server gives no error text, the fallback "Update error" is
                        // used.
                        postError(ErrorResult(response.error ?: "Update error", response.message))
                        _joinStatus.postValue(PeopleGroup.JOIN_STATE.SAVE_ERROR)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    postError(ErrorResult("Connection Error", e.localizedMessage))
                    _joinStatus.postValue(PeopleGroup.JOIN_STATE.SAVE_ERROR)
                }
            }
        }
    }
}
