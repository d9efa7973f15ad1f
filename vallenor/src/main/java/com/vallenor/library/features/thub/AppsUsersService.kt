package com.vallenor.library.features.thub

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The people of an organization as the apps server knows them (chat and group members).
 */
interface AppsUsersService {

    /**
     * [peopleUserIds] is a comma separated list of People user ids.
     */
    @GET("organizations/{organizationId}/users")
    suspend fun getUsersList(
        @Header("Authorization") bearerToken: String,
        @Path("organizationId") organizationId: String,
        @Query("ids") peopleUserIds: String
    ): AppsUsersListResponseDTO
}
