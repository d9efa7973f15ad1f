/*
 * Loads the chats of the church's "chats" area on the IO dispatcher and publishes them sorted,
 * along with an unread total and a network status that the list screen observes. Loading starts in
 * init and again on each refreshChats call; each call cancels the previous job. cancel stops a
 * load and resets a RUNNING status to IDLE. On failure the status and a one-shot error are posted,
 * and the list is left untouched, so the last good list stays.
 */
package com.vallenor.library.features.groupchats

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.vallenor.library.LibApplication
import com.vallenor.library.area.GroupsChatsArea
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.Chat
import com.vallenor.library.model.Church
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.util.NetworkState
import com.vallenor.library.viewmodel.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The group chats of the church's "chats" area, newest activity first, and the number of unread
 * messages over all of them.
 */
class ChatsListViewModel(application: LibApplication, val church: Church) : AndroidViewModel(application) {

    /**
     * Starts as IDLE; values are posted, so they may be set from any thread.
     */
    val networkStatus = MutableLiveData(NetworkState.Status.IDLE)
    val error = SingleLiveEvent<ErrorResult>()

    private val _allChatsList = MutableLiveData<List<Chat>>()
    val allChatsList: LiveData<List<Chat>> = _allChatsList

    private val _unreadMessagesCount = MutableLiveData(0)
    val unreadMessagesCount: LiveData<Int> = _unreadMessagesCount

    private var job: Job? = null

    init {
        refreshChats()
    }

    fun cancel() {
        job?.cancel()
        job = null
        if (networkStatus.value == NetworkState.Status.RUNNING) {
            networkStatus.postValue(NetworkState.Status.IDLE)
        }
    }

    fun refreshChats() {
        // Without a "chats" area or an identified user nothing loads, and the status keeps its
        // current value.
        val area = church.getAreaByType<GroupsChatsArea>("chats") ?: return
        if (!THubManager.isIdentified) return
        // Offline posts NO_CONNECTION without cancelling a load that is already running.
        if (!DeviceUtil.isOnline(getApplication())) {
            networkStatus.postValue(NetworkState.Status.NO_CONNECTION)
            return
        }
        job?.cancel()
        networkStatus.postValue(NetworkState.Status.RUNNING)
        job = viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The area keeps the chats, so the chat rooms share them with this list.
                val status = area.loadChats()
                if (status == NetworkState.Status.FAILED || status == NetworkState.Status.NO_CONNECTION) {
                    networkStatus.postValue(status)
                    error.postValue(ErrorResult("Chats error", "The chats could not be loaded."))
                } else {
                    val chats: List<Chat> = area.getAllChats()
                        .sortedByDescending { it.lastMessage?.createdAt }
                    _allChatsList.postValue(chats)
                    // For example, chats with 2, 0 and 5 unread messages give a total of 7.
                    _unreadMessagesCount.postValue(chats.sumOf { it.unreadMessagesCount })
                    networkStatus.postValue(NetworkState.Status.SUCCESS)
                }
            }
        }
    }
}
