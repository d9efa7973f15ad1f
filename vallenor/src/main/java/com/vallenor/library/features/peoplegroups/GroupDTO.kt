/*
 * Holds one group as the server sends it, decoded by a generated Moshi adapter. The access and
 * status fields default to null when their keys are absent. avatar_color passes through the
 * HexColor adapter into an Int color and falls back to Color.WHITE when the key is missing. The
 * members list and member_count are separate fields, so they are not checked against each other.
 */
package com.vallenor.library.features.peoplegroups

import android.graphics.Color
import com.vallenor.library.repository.moshi.HexColor
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GroupDTO(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "description") val description: String,
    @Json(name = "show_in_app") val showInApp: Boolean?,
    @Json(name = "group_access") val groupAccess: GroupAccess? = null,
    @Json(name = "status") val status: GroupStatus? = null,
    @Json(name = "group_chat") val groupChat: Boolean?,
    @Json(name = "meeting") val meeting: GroupMeetingDTO?,
    @Json(name = "member_count") val memberCount: Int,
    @Json(name = "avatar_image") val avatarImage: String?,
    @Json(name = "avatar_color") @HexColor val avatarColor: Int = Color.WHITE,
    @Json(name = "members") val members: List<GroupsMemberDTO>
)
