package com.vallenor.library.features.peoplegroups

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * What happened in a group (or chat), with the texts it names in [values].
 */
@JsonClass(generateAdapter = true)
data class GroupEventDetailsDTO(
    @Json(name = "action") val action: GroupEventAction,
    @Json(name = "values") val values: Map<String, String?>,
    @Json(name = "action_by") val actionBy: GroupEventActionByDTO?,
    @Json(name = "action_to") val actionTo: GroupEventActionByDTO?
)
