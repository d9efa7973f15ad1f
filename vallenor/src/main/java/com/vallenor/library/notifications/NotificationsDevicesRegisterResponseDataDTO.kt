package com.vallenor.library.notifications

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The server's id for this device, used in later device paths.
 */
@JsonClass(generateAdapter = true)
data class NotificationsDevicesRegisterResponseDataDTO(
    @Json(name = "device_id") val deviceId: String
)
