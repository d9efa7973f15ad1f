package com.vallenor.library.features.common.chats

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The body of a reaction post.
 */
@JsonClass(generateAdapter = true)
data class AppsChatsMessageReactionBodyDTO(
    @Json(name = "data") val data: AppsChatsMessageReactionDTO
)
