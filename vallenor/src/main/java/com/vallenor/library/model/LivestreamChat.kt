/*
 * Models a livestream chat that keeps its own list of member ids, seeded at construction with the
 * logged-in user's id, while the membership checks answer true regardless of that list. Leader
 * status for other users comes from leaderIds, member details are looked up in
 * AppsUsersRepository, and equality and hashing rest on the id alone.
 */
package com.vallenor.library.model

import com.vallenor.library.features.thub.AppsUsersRepository
import com.vallenor.library.features.thub.THubManager
import java.time.ZonedDateTime

/**
 * Chat associated with a livestream. Every user is treated as a member of it, and the
 * current user is always reported as leader.
 */
data class LivestreamChat(
    override val id: String,
    override val church: Church,
    override val areaId: String,
    override val name: String,
    override var lastMessage: ChatMessage? = null,
    override var lastReadMessageReadAt: ZonedDateTime? = null,
    override var unreadMessagesCount: Int = 0,
    override var chatSessionStartTime: ZonedDateTime? = null,
    val leaderIds: List<String> = emptyList()
) : Chat(id, church, areaId, name, lastMessage, lastReadMessageReadAt, unreadMessagesCount, chatSessionStartTime) {

    override val clientType = "livestreams"

    override val areaType = "livestream"

    override var imageURL: String? = null
    override var videoURL: String? = null
    override var summary: String? = null


    private val _membersId = mutableListOf<String>()

    override val memberIds: List<String>
        get() = _membersId

    /**
     * Built from the id; for example, id "42" gives "livestreams-chat-42".
     */
    override val pusherChannelName: String
        get() = "livestreams-chat-$id"

    /**
     * Starts false and nothing in this class sets it, so the channel is reported as not private.
     */
    private var isPusherChannelPrivate: Boolean = false

    override fun isPusherChannelPrivate(): Boolean = this.isPusherChannelPrivate

    override fun amIMember(): Boolean = true

    override fun amILeader(): Boolean = true

    override fun isMember(peopleUserId: String): Boolean = true

    override fun isLeader(peopleUserId: String): Boolean = leaderIds.contains(peopleUserId)

    override fun getMember(peopleUserId: String): PeopleGroupMember? =
        AppsUsersRepository.getMember(peopleUserId)

    override fun hasVideoURL(): Boolean = !videoURL.isNullOrBlank()

    override fun hasImageURL(): Boolean = !imageURL.isNullOrBlank()

    /**
     * Skips ids already present, so the list holds each id at most once.
     */
    override fun addMember(peopleUserId: String) {
        if (!_membersId.contains(peopleUserId)) {
            _membersId.add(peopleUserId)
        }
    }

    /**
     * Removing an id that is not in the list leaves the list unchanged.
     */
    override fun removeMember(peopleUserId: String) {
        _membersId.remove(peopleUserId)
    }

    /**
     * Runs after the property initializers above, so _membersId already exists when addMember is
     * called; a null user or peopleUserId adds nothing.
     */
    init {
        if (THubManager.isLoggedIn()) {
            THubManager.user?.peopleUserId?.let { addMember(it) }
        }
    }

    override fun equals(other: Any?): Boolean {
        return if (other == null || other !is LivestreamChat) {
            false
        } else {
            this.id == other.id
        }
    }

    // Only the id, as equals compares only the id.
    override fun hashCode(): Int = id.hashCode()

    /**
     * Shows only the last message's id, or null when there is no last message.
     */
    override fun toString(): String {
        return "LivestreamChat {id: $id, " +
                "areaId: $areaId, " +
                "lastMessage: ${lastMessage?.id}, " +
                "lastReadMessageReadAt: $lastReadMessageReadAt, " +
                "unreadMessagesCount: $unreadMessagesCount}"
    }

    companion object {

        private val TAG = LivestreamChat::class.java.simpleName
        private const val DEBUG = false
    }
}
