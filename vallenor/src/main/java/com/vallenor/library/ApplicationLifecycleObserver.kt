/*
 * Publishes as LiveData whether the observed lifecycle owner is started: true in onStart, false in
 * onStop.
 */
package com.vallenor.library

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class ApplicationLifecycleObserver(private val libApplication: LibApplication) :
    DefaultLifecycleObserver {

    companion object {

        private val TAG = ApplicationLifecycleObserver::class.java.simpleName
        private const val DEBUG = false

    }

    /**
     * Holds no value until the first onStart, so observers receive nothing before then.
     */
    private val _foreground = MutableLiveData<Boolean>()
    val foreground: LiveData<Boolean>
        get() = _foreground


    override fun onStart(owner: LifecycleOwner) {
        _foreground.value = true
    }

    override fun onStop(owner: LifecycleOwner) {
        _foreground.value = false
    }

}
