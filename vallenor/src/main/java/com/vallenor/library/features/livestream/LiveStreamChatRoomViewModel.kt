package com.vallenor.library.features.livestream

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.Either
import com.vallenor.library.LibApplication
import com.vallenor.library.area.LiveStreamVideoArea
import com.vallenor.library.features.common.chats.AbstractChatRoomViewModel
import com.vallenor.library.features.common.chats.AppsChatsRepository
import com.vallenor.library.features.common.chats.PusherClient
import com.vallenor.library.features.thub.AppsUsersRepository
import com.vallenor.library.model.Chat
import com.vallenor.library.model.ChatMessage
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroupMember

/**
 * The chat room of a live stream (built by UserGroupViewModelFactory with the live-stream area id).
 * Its members are the people who wrote in the chat during this session.
 */
class LiveStreamChatRoomViewModel(application: LibApplication, church: Church, areaId: String) :
    AbstractChatRoomViewModel(application, liveStreamArea(church, areaId), liveStreamChatId(church, areaId)) {

    /**
     * This cast holds because the constructor got the area through liveStreamArea, which throws if
     * the area id is not a live-stream area.
     */
    private val liveStreamArea: LiveStreamVideoArea
        get() = area as LiveStreamVideoArea

    private val _members = MutableLiveData<List<PeopleGroupMember>?>()
    val members: LiveData<List<PeopleGroupMember>?> = _members

    override fun getChat(chatId: String): Chat? = liveStreamArea.getChat(chatId)

    /**
     * The chat the area already built, or the one the chat server describes.
     */
    override suspend fun getOrCreateChat(chatId: String): Chat? {
        liveStreamArea.getChat(chatId)?.let { return it }
        // An empty id comes from a stream with no apps chat id, so there is nothing to ask the
        // server for.
        if (chatId.isBlank()) return null
        // A server error gives null, the same as no chat.
        return when (val result = AppsChatsRepository.loadChat(liveStreamArea, chatId)) {
            is Either.Right -> result.value
            is Either.Left -> null
        }
    }

    override fun updateMembersList(items: List<ChatMessage>) {
        super.updateMembersList(items)
        // Falls back to the area's chat while the chat LiveData has no value yet.
        val currentChat = chat.value ?: getChat(chatId) ?: return
        // Each author of the batch is added once as a member. Ids that getMember cannot resolve
        // are left out of the posted list.
        items.mapNotNull { it.authorId }.distinct().forEach { currentChat.addMember(it) }
        _members.postValue(currentChat.memberIds.mapNotNull { AppsUsersRepository.getMember(it) })
    }

    /**
     * Leaves the real-time channel of the chat; the view model stays with the area.
     */
    fun releaseChat() {
        // With no chat loaded there is nothing to leave. A failure to unsubscribe is only printed.
        chat.value?.let { current ->
            try {
                PusherClient.unsubscribeChannel(current)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private fun liveStreamArea(church: Church, areaId: String): LiveStreamVideoArea =
            church.getAreaById(areaId) as LiveStreamVideoArea

        private fun liveStreamChatId(church: Church, areaId: String): String =
            (church.getAreaById(areaId) as? LiveStreamVideoArea)?.liveStream?.appsChatId ?: ""
    }
}
