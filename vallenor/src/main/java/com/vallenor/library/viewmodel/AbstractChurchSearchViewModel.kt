/*
 * Turns search parameters posted to searchParams into a paged list of church search results. Each
 * new parameter set, once debounced, gets a data source factory from the subclass and a fresh
 * LivePagedListBuilder, and switchMap drops the previous list. The same networkStatus instance
 * goes to every factory and to the wrapper behind results.
 */
package com.vallenor.library.viewmodel

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.vallenor.library.util.NetworkState

abstract class AbstractChurchSearchViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        private const val DEBUG = false
        private val TAG = AbstractChurchSearchViewModel::class.java.simpleName
    }

    val searchParams = MutableLiveData<ChurchSearchParams>()

    val networkStatus = MutableLiveData<NetworkState.Status>(NetworkState.Status.IDLE)

    /**
     * Pages hold 20 items, and placeholders are off, so the list only ever holds rows that have
     * loaded.
     */
    private val config = PagedList.Config.Builder()
        .setPageSize(20)
        .setEnablePlaceholders(false)
        .build()

    // Search parameters are debounced (400 ms) before a new paged list is built
    private val _results: LiveData<PagedList<ChurchSearchResult>> = Transformations.switchMap(
        DebouncedLiveData(searchParams, 400)
    ) { input ->
        val factory = createResultsFactory(networkStatus, input.query, input.myLocation)
        LivePagedListBuilder(factory, config)
            .build()
    }

    val results: LiveData<PagedList<ChurchSearchResult>> = NetworkResultLiveData(networkStatus, _results)

    /**
     * Subclasses build the source for one query and location, either of which may be null. They
     * get the shared networkStatus so their loads can update the status that results is built
     * from.
     */
    protected abstract fun createResultsFactory(
        networkStatus: MutableLiveData<NetworkState.Status>,
        query: String?,
        myLocation: Location?
    ): DataSource.Factory<Int, ChurchSearchResult>
}
