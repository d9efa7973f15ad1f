package com.vallenor.library.features.thub

import android.util.Log
import arrow.core.Either
import com.vallenor.library.features.peoplegroups.GroupsMemberDTO
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroupMember
import com.vallenor.library.model.RealPeopleGroupMember
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.repository.RetrofitServiceBuilder
import java.util.concurrent.ConcurrentHashMap

/**
 * Cache of the people met in chats and groups, keyed by People user id. It is cleared when the
 * logged-in user changes (THubManager.setUser).
 */
object AppsUsersRepository {
    private val TAG = AppsUsersRepository::class.java.simpleName

    /**
     * Fetches can write while other threads read. ConcurrentHashMap also rejects null keys.
     */
    private val members = ConcurrentHashMap<String, PeopleGroupMember>()

    /**
     * Built on first use, not when the object loads.
     */
    private val service: AppsUsersService by lazy {
        RetrofitServiceBuilder.buildJSONService(RetrofitServiceBuilder.appsBaseUrl, AppsUsersService::class.java)
    }

    /**
     * The logged-in user as a member, or null when there is no user or the user has no People id
     * in the current organization.
     */
    val meAsMember: PeopleGroupMember?
        get() {
            val user = THubManager.user ?: return null
            val peopleUserId = user.peopleUserId ?: return null
            // A cached member wins. The one built from the user is returned but not cached.
            return members[peopleUserId] ?: RealPeopleGroupMember(
                peopleUserId,
                user.firstName,
                user.lastName,
                user.avatarImageUrl,
                user.avatarColor
            )
        }

    /**
     * The cached member, without asking the server.
     */
    fun getMember(peopleUserId: String?): PeopleGroupMember? {
        // A null id returns null without a lookup, since the map cannot take a null key.
        return peopleUserId?.let { members[it] }
    }

    /**
     * The cached member, or asks the server for it.
     */
    suspend fun getOrFetchMember(church: Church, peopleUserId: String): PeopleGroupMember? {
        // A cache hit makes no request. If the fetch fails, its error is dropped and null is
        // returned.
        members[peopleUserId]?.let { return it }
        getUsersListInfo(church, listOf(peopleUserId))
        return members[peopleUserId]
    }

    /**
     * Asks the server for the given people and caches them.
     */
    suspend fun getUsersListInfo(church: Church, peopleUserIds: List<String>): Either<ErrorResult, List<PeopleGroupMember>> {
        val organizationId = church.organizationId
            ?: return Either.Left(ErrorResult("Error", "The church has no organization"))
        // Checked after the organization, so a church without one fails even for an empty list.
        if (peopleUserIds.isEmpty()) {
            return Either.Right(emptyList())
        }
        return try {
            // All ids go in one request as "a,b,c" in the ids query parameter.
            val response = service.getUsersList(THubManager.bearerToken, organizationId, peopleUserIds.joinToString(","))
            val data = response.data
            if (data == null) {
                // The server's message is preferred over its error text.
                Either.Left(ErrorResult("Error", response.message ?: response.error ?: "An unknown error has occurred."))
            } else {
                Either.Right(putMembers(data))
            }
        } catch (e: Exception) {
            // Every exception, HTTP status errors included, ends as a "Connection Error" result.
            Log.w(TAG, "getUsersListInfo() failed", e)
            Either.Left(ErrorResult("Connection Error", e.localizedMessage))
        }
    }

    /**
     * Caches the people a server answer names (group members, users lists).
     */
    fun putMembers(dtos: List<GroupsMemberDTO>): List<PeopleGroupMember> {
        val result = dtos.map { dto ->
            RealPeopleGroupMember(dto.peopleUserId, dto.firstName, dto.lastName, dto.avatar, dto.avatarColor)
        }
        // With a duplicate id, the later entry stays in the cache; the returned list keeps all
        // entries.
        result.forEach { members[it.peopleUserId] = it }
        return result
    }

    fun resetUsersCache() {
        members.clear()
    }
}
