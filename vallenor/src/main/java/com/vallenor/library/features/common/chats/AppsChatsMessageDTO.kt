package com.vallenor.library.features.common.chats

import com.vallenor.library.features.peoplegroups.GroupEventDetailsDTO
import com.vallenor.library.repository.moshi.InstantWithMicro
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.ZonedDateTime

/**
 * A chat message; "replay_to" is spelled that way on the wire.
 */
@JsonClass(generateAdapter = true)
data class AppsChatsMessageDTO(
    @Json(name = "id") val id: String,
    @Json(name = "organization_id") val organizationId: String? = null,
    @Json(name = "chat_id") val chatId: String,
    @Json(name = "user_id") val peopleUserId: String,
    @Json(name = "text_message") val text: String? = null,
    @Json(name = "event") val event: GroupEventDetailsDTO? = null,
    @Json(name = "media") val media: List<AppsChatsMediaDTO>? = null,
    @Json(name = "replay_to") val replyTo: AppsChatsMessageDTO? = null,
    @Json(name = "reactions") val reactions: List<AppsChatsMessageReactionDTO>? = null,
    @Json(name = "mentions") val mentions: List<String>? = null,
    @Json(name = "created_at") @InstantWithMicro val createdAt: ZonedDateTime,
    @Json(name = "updated_at") @InstantWithMicro val updatedAt: ZonedDateTime?
)
