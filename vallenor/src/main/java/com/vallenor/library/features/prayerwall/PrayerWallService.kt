package com.vallenor.library.features.prayerwall

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The prayer-wall server; each call goes to the URL the church's config names for it.
 */
interface PrayerWallService {

    /** Answers the post's new prayer count. */
    @FormUrlEncoded
    @POST
    suspend fun commitToPray(@Url url: String, @Field("postId") postId: String): Int

    /**
     * The server answers plain text; orgId takes the church id.
     */
    @FormUrlEncoded
    @POST
    suspend fun postPrayComment(
        @Url url: String,
        @Field("orgId") churchId: String,
        @Field("postId") postId: String,
        @Field("comment") comment: String
    ): String

    /**
     * The new post is sent as a request body, not as form fields like the other calls.
     */
    @POST
    suspend fun postPrayPost(@Url url: String, @Body body: PrayerWallNewPostBodyDTO): String
}
