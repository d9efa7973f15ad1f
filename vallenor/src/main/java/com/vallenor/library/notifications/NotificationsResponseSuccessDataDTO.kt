package com.vallenor.library.notifications

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Success payload of a generic answer: the server's message text.
 */
@JsonClass(generateAdapter = true)
data class NotificationsResponseSuccessDataDTO(
    @Json(name = "message") val message: String
)
