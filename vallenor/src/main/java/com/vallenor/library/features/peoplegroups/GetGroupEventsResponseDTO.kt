/*
 * Answer to a group events call: the event list in data, or error and message.
 */
package com.vallenor.library.features.peoplegroups

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetGroupEventsResponseDTO(
    @Json(name = "data") val data: List<GroupEventDTO>?,
    @Json(name = "error") val error: String?,
    @Json(name = "message") val message: String?
)
