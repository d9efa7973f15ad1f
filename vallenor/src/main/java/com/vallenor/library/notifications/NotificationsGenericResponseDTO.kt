package com.vallenor.library.notifications

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Answer to an update or delete: data on success, error and message otherwise.
 */
@JsonClass(generateAdapter = true)
data class NotificationsGenericResponseDTO(
    @Json(name = "data") val data: NotificationsResponseSuccessDataDTO?,
    @Json(name = "error") val error: String?,
    @Json(name = "message") val message: String?
)
