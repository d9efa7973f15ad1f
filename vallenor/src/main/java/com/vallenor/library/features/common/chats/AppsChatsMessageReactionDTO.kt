/*
 * Describes one emoji reaction with its user ids and a creation time read through the
 * InstantWithMicro qualifier; only emoji is required in JSON.
 */
package com.vallenor.library.features.common.chats

import com.vallenor.library.repository.moshi.InstantWithMicro
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.ZonedDateTime

@JsonClass(generateAdapter = true)
data class AppsChatsMessageReactionDTO(
    @Json(name = "emoji")
    val emoji: String,

    @Json(name = "user_ids")
    val userIds: List<String>? = null,

    @Json(name = "created_at")
    @InstantWithMicro
    val createdAt: ZonedDateTime? = null,
)
