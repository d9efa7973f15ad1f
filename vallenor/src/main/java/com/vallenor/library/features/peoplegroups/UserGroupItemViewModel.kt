/*
 * Backs one people-group item by holding the group, its join state, network status and one-shot
 * errors as LiveData, and by running join, leave and detail-loading requests through the church's
 * people-groups area on the IO dispatcher. setGroupValue binds a group and fetches full details
 * when needed. join and leave read the bound group's current value, so they do nothing until a
 * posted group has arrived on the main thread. join and leave post RUNNING and then SUCCESS or
 * FAILED, and every request keeps its coroutine in job for cancel.
 */
package com.vallenor.library.features.peoplegroups

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.vallenor.library.area.PeopleGroupsArea
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroup
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.util.NetworkState
import com.vallenor.library.viewmodel.SingleLiveEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserGroupItemViewModel(
        application: Application,
        val church: Church) : AndroidViewModel(application) {

    /**
     * The cast runs at construction, so building this view model fails if the church's
     * "peoplegroups" area is not a PeopleGroupsArea.
     */
    private val area: PeopleGroupsArea = church.getAreaByType("peoplegroups") as PeopleGroupsArea
    val joinStatus = MutableLiveData<PeopleGroup.JOIN_STATE>()
    val networkStatus = MutableLiveData(NetworkState.Status.IDLE)
    val error = SingleLiveEvent<ErrorResult>()

    val group = MutableLiveData<PeopleGroup>()

    /**
     * Only the most recently launched request is kept, and launching a new one replaces it without
     * cancelling the previous one.
     */
    private var job: Job? = null

    /**
     * FAILED is posted before the error, so observers of the status see the failure before the
     * event is delivered.
     */
    private fun postError(errorValue: ErrorResult) {
        networkStatus.postValue(NetworkState.Status.FAILED)
        error.postValue(errorValue)
    }

    fun cancel() {
        job?.let { job -> job.cancel() }
    }

    fun join() {
        group.value?.let { value ->
            // updated with the server's answer so the final join state reflects it
            var group = value
            networkStatus.postValue(NetworkState.Status.RUNNING)
            joinStatus.postValue(PeopleGroup.JOIN_STATE.JOINING)
            job = viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    val result = area.joinGroup(group)
                    // On Left the local group is never replaced, so the join state posted
                    // afterwards is the one held before joining, which undoes the JOINING
                    // indicator.
                    when (result) {
                        is arrow.core.Either.Left -> {
                            postError(result.value)
                        }
                        is arrow.core.Either.Right -> {
                            group = result.value
                            this@UserGroupItemViewModel.group.postValue(group)
                            networkStatus.postValue(NetworkState.Status.SUCCESS)
                        }
                    }
                    // This runs for both outcomes. For example, a group that was not joined
                    // returns to that state if the call fails, or takes the server's state if it
                    // succeeds.
                    joinStatus.postValue(group.joinState)
                }
            }
        }
    }

    fun leave() {
        group.value?.let { value ->
            // updated with the server's answer so the final join state reflects it
            var group = value
            networkStatus.postValue(NetworkState.Status.RUNNING)
            joinStatus.postValue(PeopleGroup.JOIN_STATE.LEAVING)
            job = viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    val result = area.leaveGroup(group)
                    // This mirrors join: a failure leaves the local group unchanged, so LEAVING
                    // reverts to the state held before the call.
                    when (result) {
                        is arrow.core.Either.Left -> {
                            postError(result.value)
                        }
                        is arrow.core.Either.Right -> {
                            group = result.value
                            this@UserGroupItemViewModel.group.postValue(group)
                            networkStatus.postValue(NetworkState.Status.SUCCESS)
                        }
                    }
                    joinStatus.postValue(group.joinState)
                }
            }
        }
    }

    fun setGroupValue(newGroup: PeopleGroup) {
        group.postValue(newGroup)
        joinStatus.postValue(newGroup.joinState)

        // clear errors when we bind
        error.value = null

        // The detail load never posts RUNNING or SUCCESS and does not refresh joinStatus. Only a
        // failure changes networkStatus.
        if (!newGroup.isFullLoaded) {
            //we don't have data for the entire group
            //explicitly load it from the server
            job = viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    val result = area.loadGroupDetails(newGroup)
                    when (result) {
                        is arrow.core.Either.Left -> {
                            postError(result.value)
                        }
                        is arrow.core.Either.Right -> {
                            group.postValue(result.value)
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val DEBUG = false
        private val TAG = UserGroupItemViewModel::class.java.simpleName

        /**
         * Returns the view model instance name for the given group
         */
        fun getViewModelInstanceName(group: PeopleGroup): String {
            // Distinct ids give distinct names. For example, id 42 yields "PeopleGroup-42".
            return "PeopleGroup-" + group.id
        }
    }
}
