package com.vallenor.library.features.common.chats

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The body of the Pusher channel authorisation requests.
 */
@JsonClass(generateAdapter = true)
data class PusherAutorizationRequestDTO(
    @Json(name = "channel_name") val channel_name: String,
    @Json(name = "socket_id") val socket_id: String
)
