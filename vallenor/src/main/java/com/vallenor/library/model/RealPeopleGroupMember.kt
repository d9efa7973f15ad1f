/*
 * A concrete group member whose Parcelable code the Parcelize plugin generates from the five
 * constructor properties.
 */
package com.vallenor.library.model

import kotlinx.parcelize.Parcelize

@Parcelize
data class RealPeopleGroupMember(
    override val peopleUserId: String,
    override val firstName: String,
    override val lastName: String,
    override val avatar: String?,
    override val avatarColor: Int
) : PeopleGroupMember(peopleUserId, firstName, lastName, avatar, avatarColor)
