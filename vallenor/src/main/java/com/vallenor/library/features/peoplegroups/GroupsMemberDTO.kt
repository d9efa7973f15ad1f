package com.vallenor.library.features.peoplegroups

import android.graphics.Color
import com.vallenor.library.repository.moshi.HexColor
import com.squareup.moshi.Json

/**
 * A member of a group (GroupDTO.members).
 */
data class GroupsMemberDTO(
    @Json(name = "people_user_id") val peopleUserId: String,
    @Json(name = "first_name") val firstName: String,
    @Json(name = "last_name") val lastName: String,
    @Json(name = "avatar_image") val avatar: String? = null,
    @Json(name = "avatar_color") @HexColor val avatarColor: Int = Color.WHITE,
    @Json(name = "is_leader") val isLeader: Boolean = false
)
