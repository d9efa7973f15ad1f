package com.vallenor.library.features.common.chats

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The Pusher `deleted_message` payload.
 */
@JsonClass(generateAdapter = true)
data class AppsChatsDeleteEventDTO(
    @Json(name = "chat_id") val chatId: String,
    @Json(name = "id") val id: String
)
