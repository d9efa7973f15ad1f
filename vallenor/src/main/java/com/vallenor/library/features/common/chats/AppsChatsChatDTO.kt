/*
 * One chat as the chat server sends it; absent optional fields mean no avatar, no last message, no
 * read time and zero unread messages.
 */
package com.vallenor.library.features.common.chats

import com.vallenor.library.repository.moshi.InstantWithMicro
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.ZonedDateTime

/**
 * Decoding fails when chat_id or chat_name is missing; a missing chat_type reads as null.
 */
@JsonClass(generateAdapter = true)
data class AppsChatsChatDTO(
    @Json(name = "chat_id") val id: String,
    @Json(name = "chat_name") val name: String,
    @Json(name = "chat_type") val type: String?,
    @Json(name = "avatar_image") val avatarImage: String? = null,
    @Json(name = "last_message") val lastMessage: AppsChatsMessageDTO? = null,
    @Json(name = "last_message_read_at") @InstantWithMicro val lastMessageReadAt: ZonedDateTime? = null,
    @Json(name = "unread_message_count") val unreadMessageCount: Int = 0
)
