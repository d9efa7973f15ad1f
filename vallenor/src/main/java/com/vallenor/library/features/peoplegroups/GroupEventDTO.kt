/*
 * Holds one entry of a group's events feed. Both dates pass through the ZonedDate adapter into
 * Date; updatedAt may be null, while createdAt is required and is the key UserGroupViewModel sorts
 * by.
 */
package com.vallenor.library.features.peoplegroups

import com.vallenor.library.repository.moshi.ZonedDate
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class GroupEventDTO(
    @Json(name = "id") val id: String,
    @Json(name = "group_id") val groupId: String,
    @Json(name = "details") val details: GroupEventDetailsDTO,
    @Json(name = "created_at") @ZonedDate val createdAt: Date,
    @Json(name = "updated_at") @ZonedDate val updatedAt: Date?
)
