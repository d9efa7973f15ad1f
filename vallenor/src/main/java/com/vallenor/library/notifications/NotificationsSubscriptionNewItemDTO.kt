package com.vallenor.library.notifications

import com.vallenor.library.repository.moshi.Instant
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.ZonedDateTime

/**
 * A subscription to create: a channel with optional validity bounds, read and written as instants.
 */
@JsonClass(generateAdapter = true)
data class NotificationsSubscriptionNewItemDTO(
    @Json(name = "channel") val channel: String,
    @Json(name = "valid_from") @Instant val validFrom: ZonedDateTime? = null,
    @Json(name = "valid_until") @Instant val validUntil: ZonedDateTime? = null
)
