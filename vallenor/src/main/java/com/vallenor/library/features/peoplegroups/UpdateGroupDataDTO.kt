package com.vallenor.library.features.peoplegroups

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The changed fields of a group; null ones are left as they are.
 */
@JsonClass(generateAdapter = true)
data class UpdateGroupDataDTO(
    @Json(name = "name") val name: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "group_access") val groupAccess: GroupAccess? = null,
    @Json(name = "meeting") val meeting: GroupMeetingDTO? = null,
    @Json(name = "avatar_image") val avatarImage: String?
)
