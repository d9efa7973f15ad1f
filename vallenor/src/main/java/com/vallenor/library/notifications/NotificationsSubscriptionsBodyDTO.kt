/*
 * Holds a subscription request body of a device id, a channel and an optional validity window
 * whose two dates default to null and carry the Instant qualifier.
 */
package com.vallenor.library.notifications

import com.vallenor.library.repository.moshi.Instant
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.time.ZonedDateTime

@JsonClass(generateAdapter = true)
data class NotificationsSubscriptionsBodyDTO(
  @Json(name = "device_id")
  val deviceId: String,
  @Json(name = "channel")
  val channel: String,
  @Instant
  @Json(name = "valid_from")
  val validFrom: ZonedDateTime? = null,
  @Instant
  @Json(name = "valid_until")
  val validUntil: ZonedDateTime? = null,
)
