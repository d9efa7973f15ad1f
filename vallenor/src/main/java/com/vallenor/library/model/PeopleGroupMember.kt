/*
 * Gives a group or chat member the names and avatar data the screens draw, deriving them from the
 * first and last names and the avatar colour. Members are equal and hash by user id alone, so two
 * objects with the same id but different names count as one member.
 */
package com.vallenor.library.model

import android.graphics.Color
import android.os.Parcelable
import com.vallenor.library.features.peoplegroups.GroupMembersOnlineCache
import com.vallenor.library.util.ColorUtil

/**
 * A person of a group or chat, as the people and chat screens show them. Concrete members are
 * [RealPeopleGroupMember]s, which Parcelize writes.
 */
abstract class PeopleGroupMember(
    override val peopleUserId: String,
    open val firstName: String,
    open val lastName: String,
    override val avatar: String?,
    override val avatarColor: Int
) : PeopleAvatar, Parcelable {

    val fullName: String
        @JvmName("fullNameValue")
        get() = "$firstName $lastName".trim()

    fun getFullName(): String = fullName

    val isOnline: Boolean
        get() = GroupMembersOnlineCache.isMemberOnline(peopleUserId)

    override val complementatyAvatarColor: Int
        get() = if (ColorUtil.isDarkColor(avatarColor)) Color.WHITE else Color.BLACK

    /**
     * Takes the first letter of each non-blank name, upper-cased and joined by a space: "ana" and
     * "" give "A", while "ana" and "lee" give "A L".
     */
    override val nameInitials: String
        get() = listOf(firstName, lastName)
            .filter { it.isNotBlank() }
            .joinToString(" ") { it.first().uppercase() }

    override fun equals(other: Any?): Boolean =
        other is PeopleGroupMember && other.peopleUserId == peopleUserId

    override fun hashCode(): Int = peopleUserId.hashCode()

    override fun toString(): String = "PeopleGroupMember {peopleUserId: $peopleUserId, name: $fullName}"
}
