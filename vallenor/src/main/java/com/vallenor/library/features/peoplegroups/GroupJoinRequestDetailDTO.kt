/*
 * Holds the requester's names and avatar together with the group name. avatar_color goes through
 * the HexColor adapter and becomes Color.WHITE when the key is absent.
 */
package com.vallenor.library.features.peoplegroups

import android.graphics.Color
import com.vallenor.library.repository.moshi.HexColor
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GroupJoinRequestDetailDTO(
    @Json(name = "group_name") val groupName: String,
    @Json(name = "first_name") val firstName: String,
    @Json(name = "last_name") val lastName: String,
    @Json(name = "avatar_image") val avatar: String?,
    @Json(name = "avatar_color") @HexColor val avatarColor: Int = Color.WHITE
)
