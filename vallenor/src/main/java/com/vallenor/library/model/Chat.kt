package com.vallenor.library.model

import android.os.Bundle
import java.time.ZonedDateTime
import java.util.Date

/**
 * A chat room of one client type (group chats, livestream chats). Subclasses say who the members
 * and leaders are; the base keeps the unread state, the session start and the Pusher channel.
 */
abstract class Chat(
    override val id: String,
    override val church: Church,
    override val areaId: String,
    open val name: String,
    open var lastMessage: ChatMessage?,
    open var lastReadMessageReadAt: ZonedDateTime?,
    open var unreadMessagesCount: Int,
    open var chatSessionStartTime: ZonedDateTime?
) : Entry {

    /**
     * The "client" header value the chat server knows this kind of chat by.
     */
    abstract val clientType: String

    abstract val areaType: String

    abstract val memberIds: List<String>

    /**
     * The time up to which join and leave events have already been looked at.
     */
    var lastReadMessageProcessedAt: ZonedDateTime? = null

    /**
     * Null until the Pusher channel answered the subscription; then whether it let us in.
     */
    var isAuthorized: Boolean? = null
        private set

    /**
     * Takes a non-null value, so once the channel has answered, the state never goes back to null
     * through this class.
     */
    fun setAuthorized(authorized: Boolean) {
        isAuthorized = authorized
    }

    /**
     * Private channels need an authorization and carry client events (typing).
     */
    open fun isPusherChannelPrivate(): Boolean = true

    /**
     * For clientType "group" and id "42" this gives "private-group-chat-42", or "group-chat-42"
     * when an override makes the channel public.
     */
    open val pusherChannelName: String
        get() = (if (isPusherChannelPrivate()) "private-" else "") + "$clientType-chat-$id"

    override val title: String?
        get() = name

    /**
     * Null when there is no last message. It is the same instant as createdAt, only as a Date.
     */
    override val date: Date?
        get() = lastMessage?.let { Date.from(it.createdAt.toInstant()) }

    override val arguments: Bundle?
        get() {
            // A new Bundle is built on every read, so changing it does not change the chat.
            val args = Bundle()
            args.putString("com.vallenor.XTRA_CHURCH_ID", church.id)
            args.putString("com.vallenor.XTRA_AREA_ID", areaId)
            args.putString("com.vallenor.XTRA_ENTRY_ID", id)
            return args
        }

    override val statLogParamters: Map<String, String>?
        get() = mapOf("id" to id, "name" to name)

    abstract fun amIMember(): Boolean

    abstract fun amILeader(): Boolean

    abstract fun isMember(peopleUserId: String): Boolean

    abstract fun isLeader(peopleUserId: String): Boolean

    abstract fun getMember(peopleUserId: String): PeopleGroupMember?

    abstract fun addMember(peopleUserId: String)

    abstract fun removeMember(peopleUserId: String)
}
