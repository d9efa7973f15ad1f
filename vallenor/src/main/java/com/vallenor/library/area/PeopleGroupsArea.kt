package com.vallenor.library.area

import android.util.Log

import arrow.core.Either

import com.vallenor.library.features.peoplegroups.AppsGroupsService
import com.vallenor.library.features.peoplegroups.GroupAccess
import com.vallenor.library.features.peoplegroups.GroupDTO
import com.vallenor.library.features.peoplegroups.GroupStatus
import com.vallenor.library.features.peoplegroups.GroupsFragment
import com.vallenor.library.features.peoplegroups.PlainResponseDTO
import com.vallenor.library.features.thub.AppsUsersRepository
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.Church
import com.vallenor.library.model.GroupMeeting
import com.vallenor.library.model.PeopleGroup
import com.vallenor.library.model.User
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.repository.FeedRepository
import com.vallenor.library.repository.ListResult
import com.vallenor.library.repository.RetrofitServiceBuilder
import com.vallenor.library.util.NetworkState

import java.util.Date

/**
 * The people groups of the church (type "peoplegroups"), as the signed-in user sees them: all the
 * groups shown in the app, which of them the user joined or leads, and joining, leaving and
 * loading one group's details. The groups come from the groups server (AppsGroupsService); with
 * nobody signed in the list is empty.
 */
class PeopleGroupsArea(church: Church, id: String) :
    AbstractFeedArea<PeopleGroup, GroupsFragment?>(church, AREA_TYPE, id, null), AbstractArea.UserProtectedContent {

    /**
     * Built on first use, not when the area is created.
     */
    private val service: AppsGroupsService by lazy { RetrofitServiceBuilder.appsGroupService }

    @Suppress("UNCHECKED_CAST")
    override val repository: FeedRepository<AbstractBasicFeedArea<PeopleGroup>, PeopleGroup> =
        GroupsRepository as FeedRepository<AbstractBasicFeedArea<PeopleGroup>, PeopleGroup>

    override fun getFragment(): GroupsFragment? = GroupsFragment.newInstance(arguments)

    suspend fun loadGroups(): NetworkState.Status = loadInitial()

    /**
     * Same full reload as loadGroups: the server sends all groups in one response.
     */
    suspend fun refreshGroups(): NetworkState.Status = loadInitial()

    /**
     * The requests the user sent are not listed by the server (its join-requests calls list the
     * requests a leader may answer), so a group keeps the pending state set when the user asked to
     * join it until a reload shows the user as a member.
     */
    suspend fun refreshPendingJoinRequests() {
    }

    /**
     * Asks to join the group: a public group is joined at once, a private one waits for a leader.
     */
    suspend fun joinGroup(group: PeopleGroup): Either<ErrorResult, PeopleGroup> =
        groupAction(group) { token, organizationId -> service.joinGroup(token, organizationId, group.id) }
            .map { _ ->
                val me = THubManager.user?.peopleUserId
                // A public group is joined at once; a private one becomes pending and keeps its
                // member list and count.
                val joined = !group.isPrivate
                val members = group.membersIds.toMutableList()
                // No duplicate id is added; with no signed-in user the list is unchanged. A public
                // group of 4 members becomes 5.
                if (joined && me != null && !members.contains(me)) members.add(me)
                replaceGroup(
                    group.copy(
                        joinState = if (joined) PeopleGroup.JOIN_STATE.JOINED else PeopleGroup.JOIN_STATE.PENDING_APPROVAL,
                        membersIds = members,
                        membersCount = if (joined) members.size else group.membersCount
                    )
                )
            }

    suspend fun leaveGroup(group: PeopleGroup): Either<ErrorResult, PeopleGroup> =
        groupAction(group) { token, organizationId -> service.leaveGroup(token, organizationId, group.id) }
            .map { _ ->
                val me = THubManager.user?.peopleUserId
                // The count is taken from the list after removal, not decremented from
                // membersCount.
                val members = group.membersIds.filter { it != me }.toMutableList()
                replaceGroup(
                    group.copy(
                        joinState = PeopleGroup.JOIN_STATE.NOT_JOINED,
                        amILeader = false,
                        membersIds = members,
                        membersCount = members.size
                    )
                )
            }

    /**
     * Loads the whole group (members and leaders included, with their names and avatars).
     */
    suspend fun loadGroupDetails(group: PeopleGroup): Either<ErrorResult, PeopleGroup> {
        // No request is made without a signed-in user.
        val user = THubManager.user ?: return Either.Left(notSignedIn())
        return try {
            val response = service.getGroupDetails(THubManager.bearerToken, church.requireOrganizationId(), group.id)
            val dto = response.data
                ?: return Either.Left(ErrorResult(response.error ?: ERROR_INDETERMINATE, response.message))
            val loaded = buildGroup(dto, user, true)
            // The loaded group is returned even when it is not in the list.
            Either.Right(replaceGroup(loaded))
        } catch (e: Exception) {
            Log.w(TAG, "loadGroupDetails() failed", e)
            Either.Left(ErrorResult(ERROR_CONNECTION, e.localizedMessage))
        }
    }

    private suspend fun groupAction(
        group: PeopleGroup,
        call: suspend (token: String, organizationId: String) -> PlainResponseDTO
    ): Either<ErrorResult, PlainResponseDTO> {
        // Requires isIdentified; the user object itself is not needed here.
        if (!THubManager.isIdentified) return Either.Left(notSignedIn())
        return try {
            val response = call(THubManager.bearerToken, church.requireOrganizationId())
            // A missing error field means success; the response has no data to use.
            if (response.error == null) {
                Either.Right(response)
            } else {
                Either.Left(ErrorResult(response.error, response.message))
            }
        } catch (e: Exception) {
            Log.w(TAG, "group action on ${group.id} failed", e)
            Either.Left(ErrorResult(ERROR_CONNECTION, e.localizedMessage))
        }
    }

    /**
     * Puts the new state of a group in the list (when the group is listed) and tells the
     * observers of the list.
     */
    private fun replaceGroup(group: PeopleGroup): PeopleGroup {
        // A group that is not listed is only returned, and no observer is told.
        val index = entries.indexOfFirst { it.id == group.id }
        if (index >= 0) {
            // The slot is replaced before updateEntry is called with the same group.
            entries[index] = group
            updateEntry(group)
        }
        return group
    }

    /**
     * A group as the given user sees it. A group the user asked to join keeps its pending state
     * until the user shows up among the members. The members the group names are cached first, as
     * the group orders its members once, when built.
     */
    private fun buildGroup(dto: GroupDTO, user: User, fullLoaded: Boolean): PeopleGroup {
        AppsUsersRepository.putMembers(dto.members)
        val me = user.peopleUserId
        val memberIds = dto.members.map { it.peopleUserId }.toMutableList()
        val leaderIds = dto.members.filter { it.isLeader }.map { it.peopleUserId }.toMutableSet()
        val isMember = me != null && memberIds.contains(me)
        val isPrivate = dto.groupAccess == GroupAccess.PRIVATE
        val joinState = when {
            isMember -> PeopleGroup.JOIN_STATE.JOINED
            // Pending comes only from the entry already listed, so it is lost once the list is
            // cleared, e.g. on logout. Membership wins over pending.
            getEntryById(dto.id)?.joinState == PeopleGroup.JOIN_STATE.PENDING_APPROVAL -> PeopleGroup.JOIN_STATE.PENDING_APPROVAL
            else -> PeopleGroup.JOIN_STATE.NOT_JOINED
        }
        // The count is the server's memberCount, not memberIds.size. A null groupChat counts as
        // false, and any status but CLOSED as open.
        return PeopleGroup(
            user,
            fullLoaded,
            dto.id,
            church,
            id,
            dto.name,
            dto.description,
            dto.avatarImage,
            dto.avatarColor,
            dto.meeting?.let { GroupMeeting(it.day, it.time, it.frequency) },
            dto.groupChat ?: false,
            isPrivate,
            dto.status != GroupStatus.CLOSED,
            joinState,
            me != null && leaderIds.contains(me),
            isPrivate,
            dto.memberCount,
            leaderIds,
            memberIds
        )
    }

    private fun notSignedIn() = ErrorResult(ERROR_NOT_SIGNED_IN, "Sign in to see the groups.")

    override fun onUserLogin() {}

    /**
     * Groups and membership belong to the signed-in user, so they are dropped on logout.
     */
    override fun onUserLogout() {
        clearEntries()
    }

    private object GroupsRepository : FeedRepository<PeopleGroupsArea, PeopleGroup> {
        override suspend fun loadInitial(activity: PeopleGroupsArea, lastUpdate: Date?): Either<ErrorResult, ListResult<PeopleGroup>> {
            val user = THubManager.user
            if (!THubManager.isIdentified || user == null) {
                // With nobody signed in the result is an empty list, not an error.
                return Either.Right(ListResult(emptyList(), Date()))
            }
            return try {
                val response = activity.service.getGroups(THubManager.bearerToken, activity.church.requireOrganizationId())
                val data = response.data
                    ?: return Either.Left(ErrorResult(response.error ?: ERROR_INDETERMINATE, response.message))
                // Only an explicit showInApp == false hides a group; null shows it. List groups
                // are built as not fully loaded.
                val groups = data.filter { it.showInApp != false }.map { activity.buildGroup(it, user, false) }
                Either.Right(ListResult(groups, Date()))
            } catch (e: Exception) {
                Log.w(TAG, "loadInitial() failed", e)
                Either.Left(ErrorResult(ERROR_CONNECTION, e.localizedMessage))
            }
        }

        /**
         * The server sends all groups at once, so there are no further pages.
         */
        override suspend fun loadPage(activity: PeopleGroupsArea, page: Int): Either<ErrorResult, ListResult<PeopleGroup>> =
            Either.Right(ListResult(emptyList(), activity.lastUpdate))
    }

    companion object {
        private val TAG = PeopleGroupsArea::class.java.simpleName
        private const val DEBUG = false

        const val AREA_TYPE = "peoplegroups"
        private const val ERROR_CONNECTION = "Connection Error"
        private const val ERROR_INDETERMINATE = "Indeterminate error"
        private const val ERROR_NOT_SIGNED_IN = "Not signed in"
    }
}
