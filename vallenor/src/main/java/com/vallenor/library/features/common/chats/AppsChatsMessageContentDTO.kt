package com.vallenor.library.features.common.chats

import com.squareup.moshi.Json

/**
 * The message of a post: its text, the message it replies to (an id), media and mentioned user ids.
 */
data class AppsChatsMessageContentDTO(
    @Json(name = "text_message") val text: String?,
    @Json(name = "replay_to") val replyTo: String?,
    val media: List<AppsChatsMediaDTO>?,
    val mentions: List<String>?
)
