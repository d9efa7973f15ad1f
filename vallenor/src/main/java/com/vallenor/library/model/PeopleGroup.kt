/*
 * Models one people group inside a church area, with its join state and the ids of its leaders and
 * members. Member objects are not stored here: leaders, members and getMember look each id up in
 * AppsUsersRepository. The three ordered lists are filled once during construction from those
 * lookups. Later addMember or removeMember calls change the id collections and the leaders and
 * members getters, but not those lists.
 */
package com.vallenor.library.model

import android.os.Bundle
import com.vallenor.library.area.PeopleGroupsArea
import com.vallenor.library.features.thub.AppsUsersRepository
import java.util.Date

data class PeopleGroup(val user: User,
                       var isFullLoaded: Boolean,
                       override val id: String,
                       override val church: Church,
                       override var areaId: String,
                       override val title: String,
                       override var summary: String,
                       override var imageURL: String?,
                       val avatarColor: Int,
                       val meeting: GroupMeeting?,
                       val hasChat: Boolean,
                       val isPrivate: Boolean,
                       val isOpen: Boolean,
                       var joinState: JOIN_STATE,
                       val amILeader: Boolean,
                       val isRequesterMembership: Boolean,
                       val membersCount: Int,
                       val leadersIds: MutableSet<String>,
                       val membersIds: MutableList<String>


) : Entry, ClickTarget {


    /**
     * isJoined treats NOT_JOINED, JOINING and PENDING_APPROVAL as not joined. Every other state,
     * including LEAVING and the save states, counts as joined.
     */
    enum class JOIN_STATE {

        NOT_JOINED,
        JOINING,
        PENDING_APPROVAL,
        JOINED,
        LEAVING,

        SAVING,
        SAVED,

        SAVE_ERROR
    }

    val meetingString: String?


    override val arguments: Bundle?
        get() {
            // The nullable cast gives null arguments when no area matches areaId, but a found area
            // of another type makes the cast throw. The entry id is put into whatever bundle
            // area.arguments returns.
            val area = church.getAreaById(areaId) as PeopleGroupsArea?

            val args = area?.arguments
            args?.putString("com.vallenor.XTRA_ENTRY_ID", id)
            return args
        }

    override val date: Date?
        get() = null

    override val videoURL: String?
        get() = null

    override val areaType: String
        get() = "peoplegroups"

    override val gotoItemId: String
        get() = id
    override val gotoItemType: ClickTarget.GOTOITEMTYPE
        get() = ClickTarget.GOTOITEMTYPE.AreaItem

    override val gotoUrl: String?
        get() = null

    override val isUseExternalBrowser: Boolean
        get() = false

    override val statLogParamters: Map<String, String>?
        get() = null


    val leaders: List<PeopleGroupMember>
        get() = getMembersList(leadersIds)


    init {

        // Computed once here, so it keeps the meeting text from construction time.
        this.meetingString = if (this.meeting != null) this.meeting.toString() else null


    }


    val members: List<PeopleGroupMember>
        get() = getMembersList(membersIds)


    val orderedByLeaderMembers: List<PeopleGroupMember>
    val orderedByOnlineMembers: List<PeopleGroupMember>
    val orderedByOnlineLeaders: List<PeopleGroupMember>

    /**
     * These lists are snapshots of what the repository returns during construction. Ids it can't
     * resolve at that moment are left out.
     */
    init {

        // leaders first
        orderedByLeaderMembers = members.sortedWith(Comparator { o1, o2 -> compareValues(isLeader(o2), isLeader(o1)) })

        // Both sorts are stable, so online members come first and leaders stay ahead within each
        // part. For example, A (leader, offline), B (online) and C (leader, online) become A, C,
        // B, then C, B, A.
        orderedByOnlineMembers = orderedByLeaderMembers.sortedByDescending { member -> member.isOnline }

        // Leaders come from leadersIds, which is separate from membersIds, so a leader need not
        // appear in members.
        orderedByOnlineLeaders = leaders.sortedByDescending { leader -> leader.isOnline }


    }

    fun isJoined(): Boolean {
        return when (this.joinState) {
            PeopleGroup.JOIN_STATE.NOT_JOINED -> false
            PeopleGroup.JOIN_STATE.JOINING -> false
            PeopleGroup.JOIN_STATE.PENDING_APPROVAL -> false
            else -> true
        }

    }


    fun isLeader(member: PeopleGroupMember): Boolean {
        return isLeader(member.peopleUserId)
    }

    fun isLeader(peopleUserId: String): Boolean {

        return this.leadersIds.contains(peopleUserId)

    }


    /**
     * Keeps the order of the given ids and skips ids the repository returns null for.
     */
    private fun getMembersList(membersId: Collection<String>): List<PeopleGroupMember> {
        val resultList = ArrayList<PeopleGroupMember>()

        for (u in membersId) {
            val m = AppsUsersRepository.getMember(u)

            if (m != null) {
                resultList.add(m)

            }
        }


        return resultList

    }

    fun addMember(memberId: String) {
        membersIds.add(memberId)

    }

    fun isMember(memberId: String): Boolean {
        return membersIds.contains(memberId)

    }

    /**
     * Removes the id from both collections, whereas addMember only adds to membersIds and never
     * touches leadersIds.
     */
    fun removeMember(membersId: String) {
        this.leadersIds.remove(membersId)
        membersIds.remove(membersId)

    }

    fun getMember(memberId: String): PeopleGroupMember? {
        var retVal: PeopleGroupMember? = null

        // Ids that are only in leadersIds return null here, even if the repository knows them.
        if (membersIds.contains(memberId)) {
            retVal = AppsUsersRepository.getMember(memberId)

        }
        return retVal

    }


    /**
     * Replaces the data-class equality, so two groups with the same id are equal even when their
     * other fields differ; hashCode below matches this.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && other is PeopleGroup) {
            return this.id.equals(other.id)
        }
        return false
    }


    override fun hashCode(): Int {
        return this.id.hashCode()
    }


    override fun hasImageURL(): Boolean {
        val url = imageURL
        // A blank URL counts as having no image.
        return url != null && url.isNotBlank()
    }

    override fun hasVideoURL(): Boolean {
        return false
    }

    companion object {

        private val TAG = PeopleGroup::class.java.simpleName


        private val DEBUG = false


    }
}
