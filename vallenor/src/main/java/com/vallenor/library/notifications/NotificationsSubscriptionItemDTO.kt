package com.vallenor.library.notifications

import com.vallenor.library.repository.moshi.Instant
import com.squareup.moshi.Json
import java.time.ZonedDateTime

/**
 * A device's subscription to a channel.
 */
data class NotificationsSubscriptionItemDTO(
    @Json(name = "device_id") val deviceId: String,
    @Json(name = "channel") val channel: String,
    @Json(name = "valid_from") @Instant val validFrom: ZonedDateTime? = null,
    @Json(name = "valid_until") @Instant val validUntil: ZonedDateTime? = null
)
