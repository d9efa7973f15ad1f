/*
 * Picks the church a screen shows and publishes it through church. The id comes from the intent
 * extras, or from the home church when the extra is blank. The repository's current church is
 * reused when it matches that id and is loaded. Otherwise a background load runs, sets the app's
 * current church and posts the result.
 */
package com.vallenor.library.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.vallenor.library.LibApplication
import com.vallenor.library.model.Church
import com.vallenor.library.repository.ChurchRepository
import com.vallenor.library.repository.IOUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChurchViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val DEBUG = false
        private val TAG = ChurchViewModel::class.java.simpleName
    }

    internal val _church = MutableLiveData<Church>()
    val church: LiveData<Church>
        get() = _church

    /**
     * Returns true when the cached church was posted at once, and false when a load was started
     * instead.
     */
    fun selectChurch(extras: Bundle?): Boolean {
        var church_id = extras?.getString("com.vallenor.XTRA_CHURCH_ID")
        if (church_id.isNullOrBlank()) {
            val libApplication = getApplication<LibApplication>()
            church_id = libApplication.getHomeChurchId()
        }
        return selectChurch(church_id)
    }

    /**
     * A blank id never loads and simply posts curChurch, which may be null.
     */
    private fun selectChurch(church_id: String?): Boolean {
        val curChurch = ChurchRepository.currentChurch
        if (!church_id.isNullOrBlank()
            && (curChurch == null//first load
                    || curChurch.id != church_id//user changed church
                    || !curChurch.isLoaded()//last attempt failed
                    )
        ) {
            // The shown church gets onUserLogout before the switch. Assigning value requires the
            // main thread, so selectChurch must be called there.
            _church.value?.let {
                it.onUserLogout()
                _church.value = null
            }
            loadChurch(church_id, false)
            return false
        }
        // postValue is asynchronous, so observers see curChurch only after this returns.
        _church.postValue(curChurch)
        return true
    }

    private fun loadChurch(church_id: String, newContentOnly: Boolean) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val app = getApplication<LibApplication>()
                var bare: Church? = null
                try {
                    val source = if (newContentOnly) IOUtils.SOURCE.NEW_CONTENT_ONLY else IOUtils.SOURCE.LATEST_CONTENT
                    // bare is kept outside the try, so the catch can still publish the church if
                    // loadChurchFull throws.
                    val church2 = ChurchRepository.createChurch(church_id)
                    bare = church2
                    val churchFull = ChurchRepository.loadChurchFull(church2, source)
                    withContext(Dispatchers.Main) {
                        // A null full load still publishes the bare church, so observers always
                        // get a value.
                        if (churchFull != null) {
                            app.setCurrentChurch(churchFull)
                            _church.postValue(churchFull)
                        } else {
                            app.setCurrentChurch(church2)
                            _church.postValue(church2)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // As with a null load result, the bare church is published so observers get a value.
                    if (!newContentOnly && bare != null) {
                        _church.postValue(bare)
                    }
                }
            }
        }
    }

    fun refreshChurch() {
        // Reloads the current church for new content only; with no church (cold start) nothing is
        // posted, the first load is under way.
        _church.value?.let {
            loadChurch(it.id, true)
        }
    }


}
