package com.vallenor.library.notifications

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Answer to a registration: data holds the device id, and error and message explain a failure.
 */
@JsonClass(generateAdapter = true)
data class NotificationsDevicesRegisterResponseDTO(
    @Json(name = "data") val data: NotificationsDevicesRegisterResponseDataDTO?,
    @Json(name = "error") val error: String?,
    @Json(name = "message") val message: String?
)
