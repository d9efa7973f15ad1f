/*
 * Base class for areas that show a list of feed entries. Entries are loaded through a repository
 * and published, with a network status, through LiveData. loadInitial replaces the list and
 * loadPage appends to it. Both hold one mutex, so only one load runs at a time. Each load checks
 * connectivity first, then posts a copy of the entries and a final status. initFromXML sets
 * feedURL, and any real change of feedURL clears the entries. showEntry routes an entry to a
 * ChurchActivity, first loading the feed and looking the entry up by id when the feed is not yet
 * loaded.
 */
package com.vallenor.library.area

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.Either
import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.Entry
import com.vallenor.library.repository.FeedRepository
import com.vallenor.library.repository.ListResult
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.util.IndexedList
import com.vallenor.library.util.NetworkState
import com.vallenor.library.util.StringUtils
import com.google.common.util.concurrent.ListenableFuture
import java.lang.ref.WeakReference
import java.lang.reflect.ParameterizedType
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.guava.asListenableFuture
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.w3c.dom.Element

abstract class AbstractBasicFeedArea<I : Entry>(
    church: Church,
    type: String,
    id: String,
    feedURL: String?
) : AbstractArea(church, type, id) {

    /**
     * Only the private mutable holder is written. Every post sends entries.toList(), a new list,
     * so observers never hold the live IndexedList.
     */
    private val mutableEntriesLiveData = MutableLiveData<List<I>>()
    val entriesLiveData: LiveData<List<I>> = mutableEntriesLiveData
    open val entries: IndexedList<I> = IndexedList()
    /**
     * Starts at SUCCESS, so observers see an idle state before the first load.
     */
    protected val mutableNetworkStatusLiveData = MutableLiveData<NetworkState.Status>(NetworkState.Status.SUCCESS)
    val networkStatusLiveData: LiveData<NetworkState.Status> = mutableNetworkStatusLiveData
    /**
     * Backing value for feedURL. It is set directly here so that the setter, which clears the
     * entries, does not run during construction.
     */
    private var currentFeedURL = feedURL
    private var showThumbnails = false
    /**
     * Set to true while a load holds the mutex and reset in finally. clearEntries also resets it.
     */
    private var loading = false

    abstract val repository: FeedRepository<AbstractBasicFeedArea<I>, I>
    /**
     * Serialises loadInitial and loadPage. A second caller suspends until the running load
     * releases the lock.
     */
    private val loadingMutex = Mutex()

    /**
     * Hook for subclasses. The default appends a loaded page to the current entries.
     */
    protected open fun addEntries(newData: ListResult<out I>) {
        entries.addAll(newData)
    }

    /**
     * Hook for subclasses. The default swaps the whole list for the loaded one.
     */
    protected open fun replaceEntries(newData: ListResult<out I>) {
        entries.setAll(newData)
    }

    /**
     * Posts the now empty list so that observers drop what they are showing.
     */
    open fun clearEntries() {
        entries.clear()
        loading = false
        mutableEntriesLiveData.postValue(entries.toList())
    }

    @Suppress("unused")
    val entriesCount get() = entries.size

    /**
     * Returns null for an index at or past the end. For example, with 3 entries, index 3 gives
     * null.
     */
    fun getEntryAt(index: Int) =
        if (entries.size > index) {
            entries[index]
        } else {
            null
        }

    fun getEntryById(id: String): I? =
        entries.getById(id)


    val lastUpdate: Date?
        get() = entries.lastUpdate

    @Suppress("unused")
    val isEntriesEmpty get() = entries.isEmpty()

    @Suppress("unused")
    val isLoaded get() = entries.isLoaded

    fun isLoading() = loading

    @SuppressWarnings("WeakerAccess")
    fun isShowThumbnails() = showThumbnails

    /**
     * Fire-and-forget. It does the load on the IO dispatcher and skips it entirely when the
     * entries are already loaded.
     */
    fun loadEntriesAsync() {
        CoroutineScope(Dispatchers.Main).launch {
            entries.toList().apply {
                withContext(Dispatchers.IO) {
                    if (!entries.isLoaded) {
                        loadInitial()
                    }
                }
            }
        }
    }

    open suspend fun loadInitial(): NetworkState.Status {
        // Every branch below overwrites this starting value, so status is non-null by the time it
        // is posted and returned.
        var status: NetworkState.Status? = mutableNetworkStatusLiveData.value
        loadingMutex.withLock {
            loading = true
            try {
                if (DeviceUtil.isOnline(application)) {
                    status = NetworkState.Status.RUNNING
                    mutableNetworkStatusLiveData.postValue(status)
                    val loadResult =
                        repository.loadInitial(
                            activity = this,
                            lastUpdate = entries.lastUpdate
                        )
                    when (loadResult) {
                        is Either.Left -> status = NetworkState.Status.FAILED
                        is Either.Right -> {
                            val result = loadResult.value
                            // The list is replaced only on the first load, or when the repository
                            // reports a different last-update date. When the dates are equal, the
                            // current list is kept.
                            if (!entries.isLoaded || entries.lastUpdate != result.lastUdated) {
                                replaceEntries(result)
                            }
                            // Posted even when the list was kept, so observers still get a value
                            // after each successful load.
                            mutableEntriesLiveData.postValue(entries.toList())
                        }
                    }
                } else {
                    status = NetworkState.Status.NO_CONNECTION
                }
            } catch (e: Exception) {
                status = NetworkState.Status.FAILED
            } finally {
                loading = false
            }
            // RUNNING only survives when the repository call succeeded, so it is turned into
            // SUCCESS. FAILED and NO_CONNECTION pass through unchanged.
            if (status == NetworkState.Status.RUNNING) {
                status = NetworkState.Status.SUCCESS
            }
        }
        // The final status is posted after the mutex has been released.
        mutableNetworkStatusLiveData.postValue(status!!)
        return status!!
    }

    /**
     * Runs in GlobalScope, so the load is not tied to the caller's lifecycle. The future completes
     * with the status that loadInitial returns.
     */
    fun loadInitialAsync(): ListenableFuture<NetworkState.Status> =
        GlobalScope.async { loadInitial() }.asListenableFuture()

    /**
     * Loads one more page (areas that support loading more) for callers that cannot suspend.
     */
    fun loadPageAsync(page: Int): ListenableFuture<NetworkState.Status> =
        GlobalScope.async { loadPage(page) }.asListenableFuture()


    /**
     * Works like loadInitial, but adds the page with addEntries and does no last-update check. It
     * also posts and returns its status while still holding the lock.
     */
    open suspend fun loadPage(page: Int): NetworkState.Status {
        var status = NetworkState.Status.RUNNING
        loadingMutex.withLock {
            loading = true
            try {
                if (DeviceUtil.isOnline(application)) {
                    status = NetworkState.Status.RUNNING
                    mutableNetworkStatusLiveData.postValue(status)
                    val result = repository.loadPage(this, page)
                    when (result) {
                        is Either.Left -> {
                            status = NetworkState.Status.FAILED
                        }
                        is Either.Right -> {
                            addEntries(result.value)
                            mutableEntriesLiveData.postValue(entries.toList())
                        }
                    }
                } else {
                    status = NetworkState.Status.NO_CONNECTION
                }
            } catch (e: Exception) {
                status = NetworkState.Status.FAILED
            } finally {
                loading = false
            }
            if (status == NetworkState.Status.RUNNING) {
                status = NetworkState.Status.SUCCESS
            }
            mutableNetworkStatusLiveData.postValue(status)
            return status
        }
    }

    /**
     * A url attribute that is not blank has its {id} placeholder replaced with the church id. For
     * example, "/feeds/{id}" with id "abc" becomes "/feeds/abc". The value is assigned through the
     * feedURL setter, so a changed URL clears the entries.
     */
    override fun initFromXML(e: Element) {
        super.initFromXML(e)
        var url = e.getAttribute("url")
        if (StringUtils.isNotBlank(url)) {
            val id = church.getId()
            url = url.replace("{id}", id)
            feedURL = url
        }
        // Only "true", in any letter case, turns thumbnails on. Any other value gives false.
        showThumbnails = e.getAttribute("showThumbnails").toBoolean()
    }

    open var feedURL: String?
        get() = currentFeedURL
        set(newFeedURL) {
        // Clears the entries when the old URL is null or blank, even if the new URL is the same.
        // Otherwise it clears them only on a real change: setting "a" over "a" keeps the entries.
        if (currentFeedURL == null || currentFeedURL!!.isBlank() || newFeedURL != currentFeedURL) {
            currentFeedURL = newFeedURL
            clearEntries()
        }
    }

    open fun <I2: Entry, T : LibAbstractActivity<LibApplication>> showEntry(activity: T, entry: I2?, extraArgs: Bundle? = null) {
        if (entry != null) {
            if (!isLoaded) {
                CoroutineScope(Dispatchers.Main).launch {
                    loadEntryForShow(activity, this@AbstractBasicFeedArea, entry as I, extraArgs)
                }
            } else {
                // An entry of another type is looked up by its id in this feed
                val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
                // Reads the class's first generic type argument, so the concrete subclass must
                // extend this class directly with a class type argument. An entry of that type is
                // shown as it is. Any other entry is looked up by id, and nothing happens if no
                // entry matches.
                val showEntry: I? = if ((type as Class<*>).isInstance(entry)) {
                    entry as I
                } else {
                    getEntryById(entry.id)
                }
                if (showEntry != null) {
                    // The entry's own arguments are added first and extraArgs second, so extraArgs
                    // win when both use the same key.
                    val args = Bundle()
                    val arguments = showEntry.arguments
                    if (arguments != null) {
                        args.putAll(arguments)
                    }
                    if (extraArgs != null) {
                        args.putAll(extraArgs)
                    }
                    activateEntry(activity, showEntry, args)
                }
            }
        } else if (activity is ChurchActivity) {
            activity.selectArea(this, extraArgs)
        } else {
            Log.w(TAG, "${javaClass.simpleName}.showEntry() called with NULL entry!!.")
        }
    }

    /**
     * Holds the activity only weakly, so a slow load does not keep it in memory. After loading,
     * the entry is looked up by id again and shown on the main thread, and only while the activity
     * is still live. If no entry matches, showEntry receives null and selects the area instead.
     */
    private suspend fun <T : LibAbstractActivity<LibApplication>> loadEntryForShow(activity: T, area: AbstractBasicFeedArea<I>, entry: I, extraArgs: Bundle?) {
        val activityRef = WeakReference(activity)
        withContext(Dispatchers.IO) {
            try {
                if (!isLoaded) {
                    loadInitial()
                }
                val foundEntry: I? = getEntryById(entry.id)
                withContext(Dispatchers.Main) {
                    val theActivity = activityRef.get()
                    if (AbstractFragment.Companion.isLiveActivity(theActivity)) {
                        area.showEntry(theActivity!!, foundEntry, extraArgs)
                    }
                }
            } catch (e: Exception) {
                // We will just give up ...
            }
        }
    }

    /**
     * Only a ChurchActivity can display an entry. Any other activity, or a null entry, only
     * produces a warning in the log.
     */
    protected open fun <T : LibAbstractActivity<LibApplication>> activateEntry(activity: T, entry: I?, extraArgs: Bundle? = null) {
        if (activity is ChurchActivity) {
            if (entry != null) {
                activity.selectAreaItem(this, entry, extraArgs)
            } else {
                Log.w(TAG, "${javaClass.simpleName}.activateEntry() called with a NULL entry!!")
            }
        } else {
            Log.w(TAG, "${javaClass.simpleName}.activateEntry() called with activity class ${activity.javaClass.simpleName}")
        }
    }

    /**
     * Finds the entry by equality, replaces it at the same index and posts a new list copy, then
     * returns true. It returns false for null or for an entry not in the list.
     */
    protected open fun updateEntry(updatedEntry: I?): Boolean {
        if (updatedEntry != null) {
            var success = false
            if (entries.contains(updatedEntry)) {
                val i = entries.indexOf(updatedEntry)
                entries[i] = updatedEntry
                mutableEntriesLiveData.postValue(entries.toList())
                success = true
            }
            return success
        }
        return false
    }

    companion object {
        /**
         * Log tag used by the warnings in showEntry and activateEntry.
         */
        private val TAG = AbstractBasicFeedArea::class.java.simpleName
        private const val DEBUG = false
    }
}
