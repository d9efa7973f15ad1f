package com.vallenor.library.area

import arrow.core.Either

import com.vallenor.library.features.peoplegroups.GroupsFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroup
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.repository.FeedRepository
import com.vallenor.library.repository.ListResult
import com.vallenor.library.util.NetworkState

import java.util.Date

/**
 * The people groups of the church (type "peoplegroups"): all groups, the ones the user joined,
 * and joining, leaving and loading one group's details.
 *
 * The groups server (AppsGroupsService) has no calls declared yet, so for now the list loads
 * empty and the group actions answer with an error.
 */
class PeopleGroupsArea(church: Church, id: String) :
    AbstractFeedArea<PeopleGroup, GroupsFragment?>(church, AREA_TYPE, id, null), AbstractArea.UserProtectedContent {

    @Suppress("UNCHECKED_CAST")
    override val repository: FeedRepository<AbstractBasicFeedArea<PeopleGroup>, PeopleGroup> =
        GroupsRepository as FeedRepository<AbstractBasicFeedArea<PeopleGroup>, PeopleGroup>

    override fun getFragment(): GroupsFragment? = GroupsFragment.newInstance(arguments)

    suspend fun loadGroups(): NetworkState.Status = loadInitial()

    suspend fun refreshGroups(): NetworkState.Status = loadInitial()

    suspend fun refreshPendingJoinRequests() {
    }

    suspend fun joinGroup(group: PeopleGroup): Either<ErrorResult, PeopleGroup> = unavailable()

    suspend fun leaveGroup(group: PeopleGroup): Either<ErrorResult, PeopleGroup> = unavailable()

    suspend fun loadGroupDetails(group: PeopleGroup): Either<ErrorResult, PeopleGroup> = unavailable()

    private fun unavailable(): Either<ErrorResult, PeopleGroup> =
        Either.Left(ErrorResult(ERROR_UNAVAILABLE, "The groups service is not available."))

    override fun onUserLogin() {}

    /**
     * Groups and membership belong to the signed-in user, so they are dropped on logout.
     */
    override fun onUserLogout() {
        clearEntries()
    }

    private object GroupsRepository : FeedRepository<PeopleGroupsArea, PeopleGroup> {
        override suspend fun loadInitial(activity: PeopleGroupsArea, lastUpdate: Date?): Either<ErrorResult, ListResult<PeopleGroup>> =
            Either.Right(ListResult(emptyList(), lastUpdate))

        override suspend fun loadPage(activity: PeopleGroupsArea, page: Int): Either<ErrorResult, ListResult<PeopleGroup>> =
            Either.Right(ListResult(emptyList(), activity.lastUpdate))
    }

    companion object {
        private val TAG = PeopleGroupsArea::class.java.simpleName
        private const val DEBUG = false

        const val AREA_TYPE = "peoplegroups"
        private const val ERROR_UNAVAILABLE = "Unavailable"
    }
}
