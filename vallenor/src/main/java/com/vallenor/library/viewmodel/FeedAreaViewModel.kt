package com.vallenor.library.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.vallenor.library.area.AbstractBasicFeedArea
import com.vallenor.library.model.Church

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Gives a screen one feed area of a church, loaded: [area] receives the area once its entries are
 * there (at once when they already are).
 */
open class FeedAreaViewModel<A : AbstractBasicFeedArea<*>> : ViewModel() {

    private val mutableArea = MutableLiveData<A?>()

    val area: LiveData<A?> = mutableArea

    /** The area last selected: a load that ends after another selection publishes nothing. */
    private var selected: A? = null

    /**
     * Looks the area up by id in the church, loads it if needed, and publishes it. An unknown id,
     * or an area that is not a feed area, publishes null.
     */
    fun selectArea(church: Church?, areaKey: String?) {
        // A null key never looks anything up; a null church also gives null.
        val found = if (areaKey == null) null else church?.getAreaById(areaKey)
        @Suppress("UNCHECKED_CAST")
        val feedArea = if (found is AbstractBasicFeedArea<*>) found as A else null
        // Recorded before any loading, so a later call, even one that finds nothing, supersedes
        // this load.
        selected = feedArea
        if (feedArea == null) {
            mutableArea.postValue(null)
            return
        }
        // Already loaded: published at once, with no background work.
        if (feedArea.isLoaded) {
            mutableArea.postValue(feedArea)
            return
        }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                feedArea.loadInitial()
            }
            // Skipped when another area, or none, was selected meanwhile, so a slow load never
            // overwrites a newer choice.
            if (selected === feedArea) {
                mutableArea.postValue(feedArea)
            }
        }
    }
}
