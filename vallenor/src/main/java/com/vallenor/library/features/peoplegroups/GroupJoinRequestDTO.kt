/*
 * Presents a join request as a PeopleAvatar. Every avatar value is derived on each read from the
 * nested details, so the request holds no copies of its own.
 */
package com.vallenor.library.features.peoplegroups

import android.graphics.Color
import com.vallenor.library.model.PeopleAvatar
import com.vallenor.library.util.ColorUtil
import com.squareup.moshi.Json

/**
 * A pending request of a person to join a group; the person is shown by [details].
 */
data class GroupJoinRequestDTO(
    @Json(name = "id") val id: String,
    @Json(name = "group_id") val groupId: String,
    @Json(name = "people_user_id") override val peopleUserId: String,
    @Json(name = "details") val details: GroupJoinRequestDetailDTO
) : PeopleAvatar {

    val fullName: String
        get() = "${details.firstName} ${details.lastName}"

    override val avatar: String?
        get() = details.avatar

    override val avatarColor: Int
        get() = details.avatarColor

    /**
     * Picks white initials on a dark avatar color and black on any other color.
     */
    override val complementatyAvatarColor: Int
        get() = if (ColorUtil.isDarkColor(avatarColor)) Color.WHITE else Color.BLACK

    /**
     * Keeps a space between the two initials; for example, first name "Xy" and last name "Zw" give
     * "X Z". An empty name part contributes nothing, leaving only the space.
     */
    override val nameInitials: String
        get() = details.firstName.take(1) + ' ' + details.lastName.take(1)
}
