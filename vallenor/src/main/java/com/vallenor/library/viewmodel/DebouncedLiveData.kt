package com.vallenor.library.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Repeats the values of [source], but only once the source has stayed unchanged for [delayMs]
 * milliseconds; quicker changes replace the pending value.
 */
class DebouncedLiveData<T>(source: LiveData<T>, private val delayMs: Long) : MediatorLiveData<T>() {

    /**
     * Main looper, because the emit sets value, which LiveData allows only on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var pendingValue: T? = null
    private val emit = Runnable {
        @Suppress("UNCHECKED_CAST")
        value = pendingValue as T
    }

    init {
        addSource(source) { newValue ->
            pendingValue = newValue
            // Dropping the scheduled emit restarts the wait, so only the last value of a burst is
            // set.
            handler.removeCallbacks(emit)
            handler.postDelayed(emit, delayMs)
        }
    }

    override fun onInactive() {
        super.onInactive()
        handler.removeCallbacks(emit)
    }
}
