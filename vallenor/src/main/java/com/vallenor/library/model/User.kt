/*
 * Holds a user's account identity together with a profile that can differ per organization, and
 * tracks which groups the user has joined, keyed by group ID. Assigning a new organizationId
 * resets every per-organization field to account defaults or null. For that reason, clone assigns
 * organizationId before copying the other fields. Equality and hashing use only the account
 * identity and organizationId, so editing profile fields never changes either. The avatar URL
 * setter also writes the value to the application's settings.
 */
package com.vallenor.library.model

import android.util.Log
import com.vallenor.library.LibApplication
import com.vallenor.library.util.listOfNotNullOrBlank
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import java.time.LocalDate
import java.time.Period
import java.util.HashMap
import java.util.Objects

data class User(
    /**
     * T-Hub user ID. WARNING: a user ID is shared between organizations!
     */
    val tHubUserId:String,
    val accountEmail:String,
    val accountPhoneNumber:String?,
    private val accountFirstName:String,
    private val accountLastName:String
) : Cloneable
{
    companion object {
        private val TAG = User::class.java.simpleName
        private const val DEBUG = false
    }

    /**
     * User ID for the organization, or null if the user is not joined to that
     */
    var peopleUserId:String? = null
    // Starts from the account name; setting a different organizationId restores both names to
    // these account values.
    var firstName:String = accountFirstName
    var lastName:String = accountLastName
    var gender:String? = null
    var maritalStatus:String? = null
    var maritalAniversaryDate:LocalDate? = null
    var addressLine1: String? = null
    var addressLine2: String? = null
    var addressCity: String? = null
    var addressState: String? = null
    var addressPostCode: String? = null
    var addressCountryCode: String? = null
    var dateOfBirth:LocalDate? = null
    var avatarColor:Int = 0
    // Each assignment also updates the stored profile image URL, including the reset to null by
    // organizationId and the copy made in clone.
    var avatarImageUrl:String? = null
        set(value) {
            field = value
            val app = LibApplication.getInstance()
            if (value != null) {
                app.settings.edit()
                    .putString("PREFS_USER_PROFILE_IMAGE_URL", value)
            } else {
                // A null URL removes the stored key instead of storing null; apply() then commits
                // whichever edit was chosen.
                app.settings
                    .edit().remove("PREFS_USER_PROFILE_IMAGE_URL")
            }.apply()
        }

    // Keyed by group ID, so adding a group whose ID is already present replaces the earlier entry.
    private val joinedGroups = HashMap<String,JoinedGroup>()

    // Until organizationId is first set, email and phoneNumber hold the raw account values, and
    // phoneCountryCode stays null even for a "+" number.
    var email:String = accountEmail // e-mail can be different for each organization
    /**
     * User phone number without country prefix
     */
    var phoneNumber:String? = if (accountPhoneNumber != null) accountPhoneNumber else null
    /**
     * ISO 3166-1 alpha-2 country code for phone number
     */
    var phoneCountryCode:String? = null

    var isAccountOwner:Boolean = false

    public override fun clone(): User {
        val copy = User(this.tHubUserId, this.accountEmail, this.accountPhoneNumber,
            this.accountFirstName, this.accountLastName)
        // Must come before the field copies below, because this setter resets all of them on the
        // new object.
        copy.organizationId = this.organizationId
        copy.peopleUserId = this.peopleUserId
        copy.firstName = this.firstName
        copy.lastName = this.lastName
        copy.gender = this.gender
        copy.maritalStatus = this.maritalStatus
        copy.maritalAniversaryDate = this.maritalAniversaryDate
        copy.addressLine1 = this.addressLine1
        copy.addressLine2 = this.addressLine2
        copy.addressCity = this.addressCity
        copy.addressState = this.addressState
        copy.addressPostCode = this.addressPostCode
        copy.addressCountryCode = this.addressCountryCode
        copy.dateOfBirth = this.dateOfBirth
        copy.avatarImageUrl = this.avatarImageUrl
        copy.avatarColor = this.avatarColor
        copy.email = this.email
        copy.phoneNumber = this.phoneNumber
        copy.phoneCountryCode = this.phoneCountryCode
        // Copies map entries only, so the original and the copy share the same mutable JoinedGroup
        // objects.
        copy.joinedGroups.putAll(this.joinedGroups)
        copy.isAccountOwner = this.isAccountOwner
        return copy
    }

    /**
     * Organization ID that was used to fetch user information.
     */
    var organizationId:String? = null
        set(value) {
            // Setting the same ID again returns early, which keeps any profile values already
            // loaded for that organization.
            if (field == value) {
                return
            }
            field = value
            if (DEBUG) {
                Log.w(TAG, "Organization ID changed to '$value'; resetting profile values")
            }
            this.email = accountEmail
            val accountPhone = this.accountPhoneNumber
            this.phoneNumber = accountPhone
            if (accountPhone != null) {
                this.phoneCountryCode = null
                // International format: split into national number and region code
                if (accountPhone.startsWith("+")) {
                    val phoneUtil = PhoneNumberUtil.getInstance()
                    // With a null default region, parse only accepts numbers in "+" format, which
                    // the check above guarantees. A malformed number is kept as stored.
                    try {
                        val number: Phonenumber.PhoneNumber = phoneUtil.parse(this.accountPhoneNumber, null)
                        this.phoneNumber = number.nationalNumber.toString()
                        this.phoneCountryCode = phoneUtil.getRegionCodeForNumber(number)
                    } catch (e: NumberParseException) {
                    }
                }
            }
            this.firstName = accountFirstName
            this.lastName = accountLastName
            // Clears all organization-specific data, including the joined groups, so values from
            // the previous organization are not carried over.
            this.peopleUserId = null
            this.gender = null
            this.maritalStatus = null
            this.maritalAniversaryDate = null
            this.addressLine1 = null
            this.addressLine2 = null
            this.addressCity = null
            this.addressState = null
            this.addressPostCode = null
            this.addressCountryCode = null
            this.dateOfBirth = null
            this.avatarColor = 0
            this.avatarImageUrl = null
            this.joinedGroups.clear()
        }

    val fullName:String get() {
        return listOfNotNullOrBlank(firstName, lastName).joinToString(" ")
    }

    /**
     * User age calculated from date of birth, or -1 if no date of birth is set
     */
    val age:Int get() {
        val birthDate = this.dateOfBirth
        // Counts only whole years, so a birthday not yet reached this year is not included; -1 is
        // the sentinel for an unknown date of birth.
        return if (birthDate != null) Period.between(birthDate, LocalDate.now()).years else -1
    }

    fun isJoined(groupId:String):Boolean {
        return joinedGroups.containsKey(groupId)
    }

    fun addJoinedGroup(group:JoinedGroup) {
        joinedGroups[group.id] = group
    }

    fun removeJoinedGroup(groupId: String):Boolean {
        // Returns true only when an entry with that ID existed and was removed.
        return joinedGroups.remove(groupId) != null
    }

    // Replaces this user's groups with the other user's entries and shares the same JoinedGroup
    // instances.
    fun copyJoinedGroups(other: User) {
        joinedGroups.clear()
        joinedGroups.putAll(other.joinedGroups)
    }

    // Throws IllegalStateException when organizationId is null, for callers that cannot proceed
    // without an organization.
    fun requireOrganizationId():String {
        val orgId:String? = organizationId
        return orgId ?: throw IllegalStateException("No organization set")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || User::class.java != other.javaClass) {
            return false
        }
        // The same user seen under two organizations compares unequal, while a clone compares
        // equal to its source.
        return (this.tHubUserId == (other as User).tHubUserId
                && this.accountEmail == other.accountEmail
                && this.accountPhoneNumber == other.accountPhoneNumber
                && this.organizationId == other.organizationId)
    }

    // Uses the same four fields as equals, so equal users always produce equal hash codes.
    override fun hashCode(): Int {
        return Objects.hash(this.tHubUserId, this.accountEmail, this.accountPhoneNumber
            , this.organizationId)
    }

    class JoinedGroup(
        var id:String,
        var name:String?,
        var description:String?) {

        /**
         * Maps a PeopleGroup's title to name and its summary to description.
         */
        constructor(group:PeopleGroup) : this(group.id, group.title, group.summary)
    }
}
