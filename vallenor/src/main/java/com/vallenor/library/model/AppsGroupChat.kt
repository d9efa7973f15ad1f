/*
 * AppsGroupChat is a chat backed by a people group. Most membership, leadership, title, summary
 * and image queries go to the PeopleGroup found by looking up this chat's id in the church's
 * "peoplegroups" area. Equality and hashing use only the id. The video URL is always null, and
 * hasVideoURL always returns false.
 */
package com.vallenor.library.model

import com.vallenor.library.area.PeopleGroupsArea
import java.time.ZonedDateTime

data class AppsGroupChat(
        override val id: String,
        override val church: Church,
        override val areaId: String,
        override val name: String,
        override var lastMessage: ChatMessage?,
        override var lastReadMessageReadAt: ZonedDateTime?,
        override var unreadMessagesCount: Int,
        override var chatSessionStartTime: ZonedDateTime?
): Chat(id, church, areaId, name, lastMessage, lastReadMessageReadAt, unreadMessagesCount, null) {

    override val clientType: String
        get() = "groups"

    override val areaType: String
        get() = "chats"

    override val videoURL: String?
        get() = null

    override fun addMember(peopleUserId: String) {
        // This throws when no group with this chat's id exists, unlike the read-only queries,
        // which fall back to null or false.
        group!!.addMember(peopleUserId)
    }

    override fun amILeader(): Boolean {
        val group = group

        return group != null && group.amILeader
    }

    override fun amIMember(): Boolean {
        return group?.isJoined() ?: false
    }

    override fun equals(other: Any?): Boolean {
        // Two chats with the same id are equal even when their other fields differ, which replaces
        // the data class's all-fields comparison.
        return if (other != null && other is AppsGroupChat) id == other.id else false
    }

    override fun getMember(peopleUserId: String): PeopleGroupMember? {
        return group?.getMember(peopleUserId)
    }

    override val memberIds: List<String> get() {
        // This throws when no group with this chat's id exists, rather than returning an empty
        // list.
        return group!!.membersIds
    }

    override val summary: String? get() {
        return group?.summary
    }

    override val title: String get() {
        // A missing group or title gives an empty string rather than null.
        return group?.title.orEmpty()
    }

    override val imageURL: String? get() {
        return group?.imageURL
    }

    override fun hasImageURL(): Boolean {
        return group?.hasImageURL() ?: false
    }

    override fun hasVideoURL(): Boolean {
        return false
    }

    // Only the id, as equals compares only the id.
    override fun hashCode(): Int = id.hashCode()

    override fun isLeader(peopleUserId: String): Boolean {
        return group?.isLeader(peopleUserId) ?: false
    }

    override fun isMember(peopleUserId: String): Boolean {
        // Membership is true only when the group returns a member record for the id, so a missing
        // group counts as not a member.
        return getMember(peopleUserId) != null
    }

    override fun removeMember(peopleUserId: String) {
        group!!.removeMember(peopleUserId)
    }

    override fun toString(): String {
        return "AppsGroupChat {" +
                "id: " + id +
                "areaId: " + areaId + ", " +
                "lastMessage: " + lastMessage?.id + ", " +
                "lastReadMessageReadAt: " + lastReadMessageReadAt + ", " +
                "unreadMessagesCount: " + unreadMessagesCount +
                "}"
    }

    /**
     * The group is looked up again on every access and is never cached.
     */
    val group: PeopleGroup?
        get() {
            // The !! throws if the church has no "peoplegroups" area, so even the null-safe
            // callers above fail in that case.
            return church.getAreaByType<PeopleGroupsArea>("peoplegroups")!!
                    .getEntryById(id)
        }
    companion object {
        private val TAG: String = AppsGroupChat::class.java.simpleName
    }
}
