/*
 * Declares the Retrofit endpoints of the groups server, all of them suspending and all scoped to
 * an organization in the path. Each endpoint takes the full Authorization header value as its
 * first argument. Reads return DTOs that carry data, error and message. Membership and
 * join-request actions return PlainResponseDTO, and updateGroup sends a PATCH body and answers
 * with group details. Retrofit throws on network failures and on non-2xx answers when a body type
 * is returned, so the callers in this document wrap each call in try and run it on Dispatchers.IO.
 */
package com.vallenor.library.features.peoplegroups

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The groups server (RetrofitServiceBuilder.appsGroupService). [bearerToken] is the whole
 * "Bearer <jwt>" value (THubManager.bearerToken).
 */
interface AppsGroupsService {

    /**
     * Lists the groups of the organization in GetGroupsResponseDTO.data.
     */
    @GET("organizations/{organizationId}/groups")
    suspend fun getGroups(
        @Header("Authorization") bearerToken: String,
        @Path("organizationId") organizationId: String
    ): GetGroupsResponseDTO

    /**
     * Returns a single group with its members; updateGroup answers with the same DTO type.
     */
    @GET("organizations/{organizationId}/groups/{groupId}")
    suspend fun getGroupDetails(
        @Header("Authorization") bearerToken: String,
        @Path("organizationId") organizationId: String,
        @Path("groupId") groupId: String
    ): GetGroupDetailsResponseDTO

    /**
     * Returns the group's event feed; UserGroupViewModel sorts it newest first before exposing it.
     */
    @GET("organizations/{organizationId}/groups/{groupId}/events")
    suspend fun getGroupEvents(
        @Header("Authorization") bearerToken: String,
        @Path("organizationId") organizationId: String,
        @Path("groupId") groupId: String
    ): GetGroupEventsResponseDTO

    /**
     * Sends no body; the group and organization ids in the path identify the target.
     */
    @POST("organizations/{organizationId}/groups/{groupId}/join")
    suspend fun joinGroup(
        @Header("Authorization") bearerToken: String,
        @Path("organizationId") organizationId: String,
        @Path("groupId") groupId: String
    ): PlainResponseDTO

    /**
     * Sends no body; UserGroupViewModel reaches this endpoint through PeopleGroupsArea.leaveGroup
     * rather than calling it directly.
     */
    @POST("organizations/{organizationId}/groups/{groupId}/leave")
    suspend fun leaveGroup(
        @Header("Authorization") bearerToken: String,
        @Path("organizationId") organizationId: String,
        @Path("groupId") groupId: String
    ): PlainResponseDTO

    /**
     * The body wraps the changed fields under "data". UserGroupViewModel treats a non-null data in
     * the answer as success.
     */
    @PATCH("organizations/{organizationId}/groups/{groupId}")
    suspend fun updateGroup(
        @Header("Authorization") bearerToken: String,
        @Path("organizationId") organizationId: String,
        @Path("groupId") groupId: String,
        @Body body: UpdateGroupRequestDTO
    ): GetGroupDetailsResponseDTO

    /**
     * The pending join requests of every group the user leads.
     */
    @GET("organizations/{organizationId}/groups/join-requests")
    suspend fun getPendingJoinRequests(
        @Header("Authorization") bearerToken: String,
        @Path("organizationId") organizationId: String
    ): GetGroupJoinRequestsResponseDTO

    /**
     * Returns the same answer type as getPendingJoinRequests, limited to one group.
     */
    @GET("organizations/{organizationId}/groups/{groupId}/join-requests")
    suspend fun getGroupPendingJoinRequests(
        @Header("Authorization") bearerToken: String,
        @Path("organizationId") organizationId: String,
        @Path("groupId") groupId: String
    ): GetGroupJoinRequestsResponseDTO

    /**
     * Needs all three ids in the path; the request is answered within its group.
     */
    @POST("organizations/{organizationId}/groups/{groupId}/join-requests/{requestId}/accept")
    suspend fun acceptJoinRequest(
        @Header("Authorization") bearerToken: String,
        @Path("organizationId") organizationId: String,
        @Path("groupId") groupId: String,
        @Path("requestId") requestId: String
    ): PlainResponseDTO

    /**
     * Takes the same path shape as acceptJoinRequest, ending in decline instead of accept.
     */
    @POST("organizations/{organizationId}/groups/{groupId}/join-requests/{requestId}/decline")
    suspend fun declineJoinRequest(
        @Header("Authorization") bearerToken: String,
        @Path("organizationId") organizationId: String,
        @Path("groupId") groupId: String,
        @Path("requestId") requestId: String
    ): PlainResponseDTO
}
