package com.vallenor.library.features.prayerwall

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.vallenor.library.model.Church
import com.vallenor.library.model.PrayRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The prayer wall actions of the screens: each call runs the request of [PrayerWallRepository] in
 * the background and answers through the LiveData it returns.
 */
class PrayerWallViewModel(application: Application) : AndroidViewModel(application) {

    /** Posts a new prayer request; the LiveData gets whether it was accepted. */
    fun postNewPost(church: Church, title: String, author: String?, details: String): LiveData<Boolean> {
        // Each call gets its own LiveData, so a caller sees only its own result. It never gets a
        // value if the ViewModel is cleared first.
        val result = MutableLiveData<Boolean>()
        viewModelScope.launch {
            // withContext hands the result back on viewModelScope's main dispatcher, so setValue
            // is allowed here.
            result.value = withContext(Dispatchers.IO) {
                PrayerWallRepository.postPrayRequest(church, title, author, details)
            }
        }
        return result
    }

    /** Commits to pray for the request; the LiveData gets the new pray count, or -1 on failure. */
    fun commitToPray(church: Church, prayRequest: PrayRequest): LiveData<Int> {
        // An observer attached after the value is set still receives it.
        val result = MutableLiveData<Int>()
        viewModelScope.launch {
            result.value = withContext(Dispatchers.IO) {
                PrayerWallRepository.commitToPray(church, prayRequest)
            }
        }
        return result
    }

    /** Posts a comment on the request; the LiveData gets whether it was accepted. */
    fun postPrayComment(church: Church, prayRequest: PrayRequest, comment: String): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        viewModelScope.launch {
            result.value = withContext(Dispatchers.IO) {
                PrayerWallRepository.postPrayComment(church, prayRequest, comment)
            }
        }
        return result
    }

    companion object {
        private const val DEBUG = false
        private val TAG = PrayerWallViewModel::class.java.simpleName
    }
}
