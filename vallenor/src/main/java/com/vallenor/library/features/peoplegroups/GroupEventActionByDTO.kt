/*
 * Holds the user who performed a group event, parsed by a generated Moshi adapter. It supplies the
 * PeopleAvatar values derived from names and colour.
 */
package com.vallenor.library.features.peoplegroups

import android.graphics.Color
import com.vallenor.library.model.PeopleAvatar
import com.vallenor.library.repository.moshi.HexColor
import com.vallenor.library.util.ColorUtil
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GroupEventActionByDTO (
    @Json(name = "first_name")
    val firstName: String,
    @Json(name = "last_name")
    val lastName: String,
    @Json(name = "people_user_id")
    override val peopleUserId: String,
    @Json(name = "thub_user_id")
    val tHubUserId: String?,
    @Json(name = "avatar_image")
    override val avatar: String?,
    @Json(name = "avatar_color")
    @HexColor
    override val avatarColor: Int = Color.WHITE
) : PeopleAvatar {

    override val complementatyAvatarColor: Int
        get() {
            // Picks a contrasting text colour: white on dark avatars, black otherwise.
            return if (ColorUtil.isDarkColor(avatarColor)) Color.WHITE
            else Color.BLACK
        }

    val fullName: String
        get() = "$firstName $lastName"

    /**
     * Takes the first character of each name with a space between them, so Ana Ruiz gives "A R",
     * and an empty first name gives " R".
     */
    override val nameInitials: String
        get() = firstName.take(1) + ' ' + lastName.take(1)

}
