package com.vallenor.library.model

/**
 * A person as the people-group and chat screens draw their avatar: the picture, or the initials on a colour with a
 * readable colour for the letters.
 */
interface PeopleAvatar {
    val peopleUserId: String
    val avatar: String?
    val avatarColor: Int
    /**
     * The name is kept as spelled, and implementations must override it under this exact name.
     */
    val complementatyAvatarColor: Int
    val nameInitials: String
}
