package com.vallenor.library.features.peoplegroups

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The body of a group update.
 */
@JsonClass(generateAdapter = true)
data class UpdateGroupRequestDTO(
    @Json(name = "data") val data: UpdateGroupDataDTO
)
