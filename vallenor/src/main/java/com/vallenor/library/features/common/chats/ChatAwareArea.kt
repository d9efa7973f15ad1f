package com.vallenor.library.features.common.chats

import com.vallenor.library.model.Chat
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroupMember

/**
 * An area that holds chats: it builds them from the chat server's data, gives their view models,
 * and receives the real-time events (new, changed and deleted messages, typing) for them.
 */
interface ChatAwareArea {
    val church: Church

    /**
     * The "client" header value of this area's chats.
     */
    val chatClient: String

    /**
     * The headers every chat request of this area carries ("client", and for live streams
     * "client-url").
     */
    val repositoryHeaders: Map<String, String>

    /**
     * Builds a chat from the server's data. It can return null, so callers must handle a chat that
     * isn't made.
     */
    suspend fun createChat(chatDto: AppsChatsChatDTO): Chat?

    fun getAllChats(): List<Chat>

    fun getChat(chatId: String): Chat?

    fun getChatRoomViewModelViewModel(chatId: String): AbstractChatRoomViewModel

    /**
     * Applies a deleted-message event to the messages of [chatId].
     */
    fun updateMessagesWith(chatId: String, deleteDTO: AppsChatsDeleteEventDTO): Boolean

    /**
     * Applies a changed message, such as an edit or new reactions, to the messages of [chatId].
     */
    fun updateMessagesWith(chatId: String, messageDTO: AppsChatsMessageDTO): Boolean

    /**
     * Adds a message that arrived in real time.
     */
    fun addNewMessage(chatId: String, messageDTO: AppsChatsMessageDTO)

    /**
     * Marks [member] as typing, or as stopped typing, in [chatId].
     */
    fun updateTypingMember(chatId: String, member: PeopleGroupMember, typing: Boolean)
}

/**
 * The call form of [ChatAwareArea.repositoryHeaders] that the chat repository uses.
 */
internal fun ChatAwareArea.getRepositoryHeaders(): Map<String, String> = repositoryHeaders

/**
 * The property form of [ChatAwareArea.getAllChats] that the Pusher client uses.
 */
internal val ChatAwareArea.allChats: List<Chat>
    get() = getAllChats()

/**
 * The property form of [Chat.isPusherChannelPrivate] that the Pusher client uses.
 */
internal val Chat.isPusherChannelPrivate: Boolean
    get() = isPusherChannelPrivate()
