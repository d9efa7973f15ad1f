package com.vallenor.library.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.vallenor.library.util.NetworkState

/**
 * The result of a network load together with the status of that load: it carries the values of
 * [source], and [networkStatus] tells whether the latest value is still being loaded, was loaded,
 * or failed.
 */
class NetworkResultLiveData<T>(
    val networkStatus: LiveData<NetworkState.Status>,
    source: LiveData<T>
) : MediatorLiveData<T>() {

    init {
        // Each source value is passed on unchanged; load status reaches observers only through
        // networkStatus.
        addSource(source) { value = it }
    }
}
