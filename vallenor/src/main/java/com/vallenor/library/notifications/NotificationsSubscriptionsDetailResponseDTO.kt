package com.vallenor.library.notifications

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Answer to a subscription: the created subscription, or error and message.
 */
@JsonClass(generateAdapter = true)
data class NotificationsSubscriptionsDetailResponseDTO(
    @Json(name = "data") val data: NotificationsSubscriptionItemDTO?,
    @Json(name = "error") val error: String?,
    @Json(name = "message") val message: String?
)
