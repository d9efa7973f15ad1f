/*
 * Holds one typing event for a chat, mapped from the JSON keys chat_id, user_id, timestamp and
 * startedTyping; only the timestamp may be null.
 */
package com.vallenor.library.features.common.chats

import com.vallenor.library.repository.moshi.InstantWithMicro
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.ZonedDateTime

@JsonClass(generateAdapter = true)
data class AppsChatsTypingEventDTO(
    @Json(name = "chat_id") val chatId: String,
    @Json(name = "user_id") val peopleUserId: String,
    @Json(name = "timestamp")@InstantWithMicro val timestamp: ZonedDateTime?,
    @Json(name = "startedTyping") val typing: Boolean
)
