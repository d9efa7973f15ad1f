package com.vallenor.library.viewmodel

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.vallenor.library.LibApplication

/**
 * The number of unread alerts of the current church, shared by the whole application (the alerts
 * area sets it after each load, the profile badge shows it).
 */
class UnreadAlertsViewModel(application: LibApplication) : AndroidViewModel(application) {

    /**
     * Starts at 0, so the badge shows no count before the first load.
     */
    private val mutableUnreadAlerts = MutableLiveData(0)

    val unreadAlerts: LiveData<Int> = mutableUnreadAlerts

    fun setUnreadAlerts(count: Int) {
        // postValue, so the alerts area may call this from a background thread.
        mutableUnreadAlerts.postValue(count)
    }
}
