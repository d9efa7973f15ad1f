package com.vallenor.library.features.livestream

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.vallenor.library.LibApplication
import com.vallenor.library.area.LiveStreamVideoArea
import com.vallenor.library.model.Church
import com.vallenor.library.model.LiveStream
import com.vallenor.library.util.NetworkState

/**
 * The live stream of a live-stream area (built by UserGroupViewModelFactory with the area id).
 * The streams come with the church, so the value is known at once; [refresh] reads it again.
 */
class LiveStreamViewModel(application: LibApplication, val church: Church, val areaId: String) :
    AndroidViewModel(application) {

    private val _networkStatus = MutableLiveData(NetworkState.Status.IDLE)
    val networkStatus: LiveData<NetworkState.Status> = _networkStatus

    private val _liveStream = MutableLiveData<LiveStream?>()
    val liveStream: LiveData<LiveStream?> = _liveStream

    /**
     * Posts the stream at creation.
     */
    init {
        refresh()
    }

    fun refresh() {
        val area = church.getAreaById(areaId) as? LiveStreamVideoArea
        // If the id is missing or names another area type, FAILED and null are posted, so
        // observers clear any earlier stream.
        if (area == null) {
            _networkStatus.postValue(NetworkState.Status.FAILED)
            _liveStream.postValue(null)
            return
        }
        // postValue delivers later on the main thread, so reading liveStream.value right after
        // construction can still give null.
        _liveStream.postValue(area.liveStream)
        _networkStatus.postValue(NetworkState.Status.SUCCESS)
    }
}
