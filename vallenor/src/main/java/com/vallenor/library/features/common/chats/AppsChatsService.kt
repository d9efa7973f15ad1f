/*
 * Declares the Retrofit calls to the chat server, all under organizations/{organizationId}. Every
 * call except the two Pusher ones sends the Authorization value and the area's header map
 * (ChatAwareArea.repositoryHeaders). Most answers come back as envelopes holding data plus an
 * error text, while the Pusher calls return raw text. Media goes out in two steps: uploadMedia
 * stores the file and answers with an AppsChatsMediaDTO, which is then put in a message's media
 * list and posted with sendMessage.
 */
package com.vallenor.library.features.common.chats

import com.vallenor.library.features.peoplegroups.PlainResponseDTO
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import java.time.ZonedDateTime

/**
 * The chat server (RetrofitServiceBuilder.CHATS_BASE_URL). [bearerToken] is the whole "Bearer <jwt>"
 * value; [headerMap] names the client ({"client": "groups"}, or a live stream's client and its URL).
 */
interface AppsChatsService {

    /**
     * Fetches the chat list; the envelope's data may be null, so callers must handle an absent
     * list as well as an error text.
     */
    @GET("organizations/{organizationId}/chats")
    suspend fun getChatsList(
        @Header("Authorization") bearerToken: String,
        @HeaderMap headerMap: Map<String, String>,
        @Path("organizationId") organizationId: String,
        @Query("limit") limit: Int
    ): AppsChatsGetChatsResponseDTO

    /**
     * Fetches one chat by id; data may be null, with error telling why.
     */
    @GET("organizations/{organizationId}/chats/{chatId}")
    suspend fun getChat(
        @Header("Authorization") bearerToken: String,
        @HeaderMap headerMap: Map<String, String>,
        @Path("organizationId") organizationId: String,
        @Path("chatId") chatId: String
    ): AppsChatsGetChatInfoResponseDTO

    /** [before], [after] and [at] go out through the ZonedDateTime query converter. */
    @GET("organizations/{organizationId}/chats/{chatId}/messages")
    suspend fun getChatMessages(
        @Header("Authorization") bearerToken: String,
        @HeaderMap headerMap: Map<String, String>,
        @Path("organizationId") organizationId: String,
        @Path("chatId") chatId: String,
        @Query("before") before: ZonedDateTime?,
        @Query("after") after: ZonedDateTime?,
        @Query("at") at: ZonedDateTime?,
        @Query("limit") limit: Int
    ): AppsChatsMessagesListResponseDTO

    /**
     * Posts a new message, its content nested under "message" in the body; the answer's data, when
     * present, is the resulting AppsChatsMessageDTO.
     */
    @POST("organizations/{organizationId}/chats/{chatId}/messages")
    suspend fun sendMessage(
        @Header("Authorization") bearerToken: String,
        @HeaderMap headerMap: Map<String, String>,
        @Path("organizationId") organizationId: String,
        @Path("chatId") chatId: String,
        @Body reaction: AppsChatsMessageBodyDTO
    ): AppsChatsSingleMessageResponseDTO

    /** A 4xx answer carries a [PlainResponseDTO]. */
    @DELETE("organizations/{organizationId}/chats/{chatId}/messages/{messageId}")
    suspend fun deleteMessage(
        @Header("Authorization") bearerToken: String,
        @HeaderMap headerMap: Map<String, String>,
        @Path("organizationId") organizationId: String,
        @Path("chatId") chatId: String,
        @Path("messageId") messageId: String
    )

    /**
     * Adds a reaction to messageId, the reaction nested under "data" in the body; the answer has
     * the same single-message form as sendMessage.
     */
    @POST("organizations/{organizationId}/chats/{chatId}/messages/{messageId}/reactions")
    suspend fun reactToMessage(
        @Header("Authorization") bearerToken: String,
        @HeaderMap headerMap: Map<String, String>,
        @Path("organizationId") organizationId: String,
        @Path("chatId") chatId: String,
        @Path("messageId") messageId: String,
        @Body body: AppsChatsMessageReactionBodyDTO
    ): AppsChatsSingleMessageResponseDTO

    /**
     * Marks messageId as the chat's last read message; as a PUT to a path fixed by chat and
     * message, repeating it for the same message sends the same request.
     */
    @PUT("organizations/{organizationId}/chats/{chatId}/last-read/{messageId}")
    suspend fun updateLastReadMessage(
        @Header("Authorization") bearerToken: String,
        @HeaderMap headerMap: Map<String, String>,
        @Path("organizationId") organizationId: String,
        @Path("chatId") chatId: String,
        @Path("messageId") messageId: String
    ): PlainResponseDTO

    /**
     * Searches messages across the organisation's chats, not within one chat; Retrofit URL-encodes
     * text, so spaces and symbols can be passed as typed.
     */
    @GET("organizations/{organizationId}/messages/search")
    suspend fun searchMessages(
        @Header("Authorization") bearerToken: String,
        @HeaderMap headerMap: Map<String, String>,
        @Path("organizationId") organizationId: String,
        @Query("text") text: String,
        @Query("limit") limit: Int
    ): AppsChatsMessagesListResponseDTO

    /**
     * Uploads one file as a multipart body; because the part has no name here, the
     * MultipartBody.Part itself must carry the form name and file name.
     */
    @Multipart
    @POST("organizations/{organizationId}/chats/{chatId}/media")
    suspend fun uploadMedia(
        @Header("Authorization") bearerToken: String,
        @HeaderMap headerMap: Map<String, String>,
        @Path("organizationId") organizationId: String,
        @Path("chatId") chatId: String,
        @Part file: MultipartBody.Part
    ): AppsChatsMediaUploadResponseDTO

    /** The Pusher auth JSON, verbatim (scalars converter). */
    @POST("organizations/{organizationId}/pusher/presence-auth")
    suspend fun presenceAutorizattion(
        @Header("Authorization") bearerToken: String,
        @Path("organizationId") organizationId: String,
        @Body body: PusherAutorizationRequestDTO
    ): String

    /** The Pusher auth JSON, verbatim (scalars converter). */
    @POST("organizations/{organizationId}/pusher/auth")
    suspend fun channelAutorizattion(
        @Header("Authorization") bearerToken: String,
        @Path("organizationId") organizationId: String,
        @Body body: PusherAutorizationRequestDTO
    ): String
}
