package com.vallenor.library.area

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.vallenor.library.LibApplication
import com.vallenor.library.features.common.chats.AppsChatsChatDTO
import com.vallenor.library.features.common.chats.AppsChatsDeleteEventDTO
import com.vallenor.library.features.common.chats.AppsChatsMessageDTO
import com.vallenor.library.features.common.chats.AppsChatsRepository
import com.vallenor.library.features.common.chats.ChatAwareArea
import com.vallenor.library.features.groupchats.ChatsListFragment
import com.vallenor.library.features.groupchats.GroupsChatRoomViewModel
import com.vallenor.library.model.AppsGroupChat
import com.vallenor.library.model.Chat
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroupMember
import com.vallenor.library.repository.FeedRepository
import com.vallenor.library.util.NetworkState
import com.vallenor.library.viewmodel.UserGroupViewModelFactory

/**
 * The chats of the church's people groups (one chat per group, with the group's id). The list
 * comes from the chat server through AppsChatsRepository; the real-time events of each chat go
 * to its chat room view model.
 */
class GroupsChatsArea(church: Church, id: String) :
    AbstractBasicFeedArea<Chat>(church, AREA_TYPE, id, null), ChatAwareArea, AbstractArea.UserProtectedContent,
    AbstractArea.FragmentProviderArea<ChatsListFragment> {

    /** The chats list. */
    override fun getFragment(): ChatsListFragment = ChatsListFragment.newInstance(arguments)

    /**
     * Owned by the area, not by an activity: chat view models live until logout clears this store.
     */
    private val viewModelStore = ViewModelStore()

    @Suppress("UNCHECKED_CAST")
    override val repository: FeedRepository<AbstractBasicFeedArea<Chat>, Chat> =
        AppsChatsRepository as FeedRepository<AbstractBasicFeedArea<Chat>, Chat>

    override val chatClient: String
        get() = CHATS_CLIENT_TYPE

    override val repositoryHeaders: Map<String, String>
        get() = mapOf("client" to chatClient)

    /**
     * Loads (or reloads) the chat list.
     */
    suspend fun loadChats(): NetworkState.Status = loadInitial()

    /**
     * Builds the chat of a people group from the server's data, or updates the one already in the
     * list. A chat whose group is unknown to the people groups area gives null.
     */
    override suspend fun createChat(chatDto: AppsChatsChatDTO): Chat? {
        // An existing chat is updated in place, keeping the object others hold; only the read time
        // and unread count change, not the name.
        val existing = getEntryById(chatDto.id)
        if (existing != null) {
            existing.lastReadMessageReadAt = chatDto.lastMessageReadAt
            existing.unreadMessagesCount = chatDto.unreadMessageCount
            return existing
        }
        // Without a people groups area no chat can be built.
        val groupsArea = church.getAreaByType<PeopleGroupsArea>(PeopleGroupsArea.AREA_TYPE) ?: return null
        // A chat id must match a listed group id; chats of unlisted groups are dropped.
        if (groupsArea.getEntryById(chatDto.id) == null) return null
        return AppsGroupChat(
            chatDto.id,
            church,
            id,
            chatDto.name,
            null,
            chatDto.lastMessageReadAt,
            chatDto.unreadMessageCount,
            null
        )
    }

    override fun getAllChats(): List<Chat> = entries.toList()

    override fun getChat(chatId: String): Chat? = getEntryById(chatId)

    public override fun updateEntry(updatedEntry: Chat?): Boolean = super.updateEntry(updatedEntry)

    override fun getChatRoomViewModelViewModel(chatId: String): GroupsChatRoomViewModel {
        // Keyed "chat-<id>", so each chat gets one view model, returned again on later calls. An
        // event for a chat with no view model creates one.
        return ViewModelProvider(
            viewModelStore,
            UserGroupViewModelFactory(LibApplication.getInstance(), church, chatId)
        ).get("chat-$chatId", GroupsChatRoomViewModel::class.java)
    }

    override fun updateMessagesWith(chatId: String, deleteDTO: AppsChatsDeleteEventDTO): Boolean {
        return getChatRoomViewModelViewModel(chatId).updateMessagesWith(deleteDTO)
    }

    override fun updateMessagesWith(chatId: String, messageDTO: AppsChatsMessageDTO): Boolean {
        return getChatRoomViewModelViewModel(chatId).updateMessagesWith(messageDTO)
    }

    override fun addNewMessage(chatId: String, messageDTO: AppsChatsMessageDTO) {
        getChatRoomViewModelViewModel(chatId).addNewMessage(messageDTO)
    }

    override fun updateTypingMember(chatId: String, member: PeopleGroupMember, typing: Boolean) {
        getChatRoomViewModelViewModel(chatId).updateTypingMember(member.peopleUserId, typing)
    }

    override fun onUserLogin() {}

    /**
     * The chats belong to the signed-in user, so they are dropped on logout.
     */
    override fun onUserLogout() {
        // Entries first, then the store; clearing the store calls onCleared on every chat view
        // model.
        clearEntries()
        viewModelStore.clear()
    }

    companion object {
        private val TAG = GroupsChatsArea::class.java.simpleName
        private const val DEBUG = false

        const val AREA_TYPE = "chats"
        const val CHATS_CLIENT_TYPE = "groups"
    }
}
