/*
 * Answer to the single-chat request: the chat in data, or an error text.
 */
package com.vallenor.library.features.common.chats

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppsChatsGetChatInfoResponseDTO(
    @Json(name = "data") val data: AppsChatsChatDTO?,
    @Json(name = "error") val error: String?
)
