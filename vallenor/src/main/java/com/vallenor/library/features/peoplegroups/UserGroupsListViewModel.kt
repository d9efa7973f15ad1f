/*
 * ViewModel that gives a church's people groups to the UI as two searchable lists: the groups the
 * user has joined, and all groups. Each mediator recomputes its list whenever its text filter or
 * the area's entries change. refreshGroups and retrieveGroups run the area's loading on the IO
 * dispatcher, and the new entries come back through area.entriesLiveData. cancel stops only the
 * most recently launched job.
 */
package com.vallenor.library.features.peoplegroups

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope

import com.vallenor.library.area.PeopleGroupsArea
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroup
import com.vallenor.library.util.NetworkState

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserGroupsListViewModel(application: Application, val church: Church): AndroidViewModel(application) {
    companion object {
        private val TAG = UserGroupsListViewModel::class.java.simpleName
        private const val DEBUG = false
    }

    /**
     * The church must return a PeopleGroupsArea for "peoplegroups", otherwise this cast throws
     * during construction.
     */
    private val area: PeopleGroupsArea = church.getAreaByType("peoplegroups") as PeopleGroupsArea

    val networkStatus: LiveData<NetworkState.Status> = area.networkStatusLiveData

    val myGroupsFilter = MutableLiveData<String>()
    val myGroupsList: LiveData<List<PeopleGroup>> = Transformations.map(area.entriesLiveData) {
        it.filter { group -> group.isJoined() }
    }
    /**
     * Mediator sources deliver only while the mediator is observed, so the filtered list is not
     * computed until something observes it.
     */
    private val _myGroups= MediatorLiveData<List<PeopleGroup>>().apply {
        addSource(myGroupsFilter) {
            value = filterMyGroups()
        }
        addSource(myGroupsList) {
            value = filterMyGroups()
        }
    }
    val myGroups: MediatorLiveData<List<PeopleGroup>> = _myGroups

    val allGroupsFilter = MutableLiveData<String>()
    private val _allGroupsList = MediatorLiveData<List<PeopleGroup>>().apply {
        addSource(allGroupsFilter) {
            value = filterAllGroups()
        }
        addSource(area.entriesLiveData) {
            value = filterAllGroups()
        }
    }
    val allGroups: LiveData<List<PeopleGroup>> = _allGroupsList

    private var job: Job? = null

    @Synchronized
    private fun filterAllGroups(): List<PeopleGroup> {
        // Before any entries have loaded, the list is empty rather than null.
        var list = area.entriesLiveData.value ?: return listOf()
        val filter = allGroupsFilter.value

        // A null or blank filter leaves the list as it is. Otherwise the match is a
        // case-insensitive substring match, so "youth" matches "Senior Youth Team".
        if (!filter.isNullOrBlank()) {
            // Locale.ROOT keeps the lowercasing independent of the device locale.
            val filterLowercase = filter.lowercase(Locale.ROOT)
            list = list.filter {
                it.title.lowercase(Locale.ROOT).contains(filterLowercase)
            }
        }

        return list
    }

    @Synchronized
    private fun filterMyGroups(): List<PeopleGroup> {
        var list = myGroupsList.value ?: return listOf()
        list = list.filter {
            it.isJoined()
        }

        val filter = myGroupsFilter.value

        if (!filter.isNullOrBlank()) {
            val filterLowercase = filter.lowercase(Locale.ROOT)
            list = list.filter {
                it.title.lowercase(Locale.ROOT).contains(filterLowercase)
            }
        }

        return list
    }

    /**
     * Cancels only the job stored last, because each launch overwrites the job field.
     */
    fun cancel() {
        job?.cancel()
    }

    fun refreshGroups() {
        job = viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Pending join requests are refreshed before the groups themselves.
                area.refreshPendingJoinRequests()
                area.refreshGroups()
            }
        }
    }

    fun retrieveGroups() {
        job = viewModelScope.launch {
            withContext(Dispatchers.IO) {
                area.loadGroups()
            }
        }
    }
}
