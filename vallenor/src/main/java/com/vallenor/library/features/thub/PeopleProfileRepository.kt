/*
 * Keeps the logged-in user's profile in sync with a remote people-profile service: it saves edited
 * fields, uploads an avatar picture and fetches the stored profile. Each public suspend call first
 * checks THubManager.isIdentified, then calls DATA_SERVICE with the current user's organizationId
 * and wraps the outcome in Either: Right holds a User and Left holds an ErrorResult, and thrown
 * exceptions also become Left. Server data coming back is copied onto THubManager's current User
 * and pushed through userViewModel.setUser, so observers see the change. The Bitmap upload writes
 * a temporary JPG, hands it to the File overload and deletes it afterwards.
 */
package com.vallenor.library.features.thub

import android.graphics.Bitmap
import android.util.Log
import arrow.core.Either
import arrow.core.Either.Left
import arrow.core.Either.Right
import com.vallenor.library.LibApplication
import com.vallenor.library.model.User
import com.vallenor.library.repository.ChurchRepository
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.util.FileUtils
import com.vallenor.library.util.ImageUtils
import com.vallenor.library.util.toLocalDate
import com.vallenor.library.util.toWDate
import com.cyvaro.kmm.people.profile.ENV
import com.cyvaro.kmm.people.profile.TCMPeopleProfileService
import java.io.File

object PeopleProfileRepository {

    private val TAG = PeopleProfileRepository::class.java.simpleName
    /**
     * Resolved once, when the object is first touched, so LibApplication.getInstance must already
     * return the application by then.
     */
    private val app: LibApplication = LibApplication.getInstance()
    /**
     * One service instance bound to the production environment, shared by every call in this
     * object.
     */
    private val DATA_SERVICE = TCMPeopleProfileService(ENV.PRODUCTION)
    private const val DEBUG = false

    /**
     * Persists the given user information in People Profile datastore.
     */
    suspend fun saveProfile(user: User): Either<ErrorResult, User> {

        try {

            // Without an identified session the request is never sent, and the caller gets a Left
            // with a retry hint.
            if (!THubManager.isIdentified()) {
                val errorMsg = "User not yet logged in"
                Log.e(TAG, "saveProfile() user is not yet logged in!")
                return Left(
                    ErrorResult(
                        errorMsg,
                        "Try to log in with your account and try again."
                    )
                )
            }
            // A null organizationId throws here, and the catch below turns that into an
            // "Indeterminate error" Left.
            val orgId = user.organizationId!!

            val dto = buildProfileData(user)
            val res = DATA_SERVICE.updateProfile(orgId, dto)

            val userDTO = res.data
            if (userDTO != null) {
                // The Right carries the caller's own user object; the server's version of the data
                // goes to THubManager's user instead.
                restoreUserProfileFromDTO(userDTO) // update the current logged user with the saved data
                return Right(user)
            } else {
                // Failures are checked in order: the single error object, then the field error
                // list, then a generic fallback. A null reason makes the !! throw, which ends in
                // the catch. For example, errors on fields "email" and "phone" give the detail
                // "email,phone".
                res.error?.let {
                    return Left(ErrorResult(it.reason!!, it.message))
                } ?: run {
                    res.errors?.let {
                        return Left(
                            ErrorResult(
                                res.message ?: "Undetermined error",
                                res.errors!!.joinToString(",") { err -> err.fieldName }
                            )
                        )
                    } ?: kotlin.run {
                        Log.e(TAG, "saveProfile() Error with out message!!!")
                        return Left(ErrorResult("Indeterminate error","An unknown error has occurred."))
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            return Left(
                ErrorResult(
                    "Indeterminate error",
                    ex.localizedMessage
                )
            )
        }
    }

    /**
     * Maps a User to the request body. Blank gender or marital status and null address or phone
     * parts are sent as empty strings, while null dates stay null.
     */
    private fun buildProfileData(user: User): TCMPeopleProfileService.PeopleProfileUser {

        return TCMPeopleProfileService.PeopleProfileUser().apply {
            firstName = user.firstName
            lastName = user.lastName
            gender = if (user.gender.isNullOrBlank()) "" else user.gender
            maritalStatus = if (user.maritalStatus.isNullOrBlank()) "" else user.maritalStatus
            maritalAnniversaryDate = user.maritalAniversaryDate?.let { it.toWDate() }
            address = TCMPeopleProfileService.Address(
                lineOne = user.addressLine1 ?: "",
                lineTwo = user.addressLine2 ?: "",
                city = user.addressCity ?: "",
                state = user.addressState ?: "",
                postCode = user.addressPostCode ?: "",
                countryCode = user.addressCountryCode ?: ""
            )
            dateOfBirth = user.dateOfBirth?.let { it.toWDate() }
            avatarImage = user.avatarImageUrl ?: ""
            // A blank email is never sent, so emailAddress keeps whatever value PeopleProfileUser
            // starts with.
            if (user.email.isNotBlank())
                emailAddress = user.email
            phone = TCMPeopleProfileService.Phone(
                number = user.phoneNumber ?: "",
                countryCode = user.phoneCountryCode ?: ""
            )
        }
    }

    /**
     * Writes a given picture as JPG image to cache dir Persists in People Profile datastore.
     */
    suspend fun saveProfilePicture(bitmap: Bitmap): Either<ErrorResult, User> {

        // Declared outside the try so the finally block can still reach it for deletion.
        var tempFile: File? = null

        try {
            if (!THubManager.isIdentified()) {
                val errorMsg = "User not yet logged in"
                Log.e(TAG, "saveProfile() user is not yet logged in!")
                return Left(
                    ErrorResult(
                        errorMsg,
                        "Try to log in with your account and try again."
                    )
                )
            }

            tempFile = getProfileTempImageFile() ?: return Left(
                ErrorResult(
                    "I/O Error",
                    "Can not create a temp file in the device"
                )
            )
            // Re-encodes the bitmap as JPEG into the temp file, overwriting any earlier content
            // under the same fixed name.
            ImageUtils.saveAsJPG(bitmap, tempFile)
            // The finally block runs only after this suspending upload has returned, so the file
            // exists for the whole upload.
            return saveProfilePicture(tempFile)

        } catch (ex: Exception) {
            ex.printStackTrace()
            return Left(
                ErrorResult(
                    "Indeterminate error",
                    ex.localizedMessage
                )
            )
        } finally {
            // A failed delete is swallowed so it cannot replace the result already being returned.
            try {
                tempFile?.delete()
            } catch (ex: Exception) {
                // ignored
            }
        }
    }

    /**
     * Persists a given picture in People Profile datastore with the given File that contains the picture.
     */
    suspend fun saveProfilePicture(sourceFile: File): Either<ErrorResult, User> {

        try {
            if (!THubManager.isIdentified()) {
                val errMsg = "User not yet logged in"
                Log.e(TAG, "saveProfilePicture() user is not yet logged in!")
                return Left(
                    ErrorResult(
                        errMsg,
                        "Try to log in with your account and try again."
                    )
                )
            }
            // Both the user and its organizationId are force-unwrapped; a missing value throws and
            // is reported through the catch as an "Indeterminate error".
            val user = THubManager.getUser()!!

            // Builds a data URI whose media type is always image/jpeg, whatever the file actually
            // holds.
            val base64Str = "data:image/jpeg;base64," + FileUtils.fileToBase64(sourceFile)
            val orgId = user.organizationId!!
            val res = DATA_SERVICE.updateProfileImage(
                orgId,
                TCMPeopleProfileService.Image(base64Str)
            )

            res.data?.let {
                // Only the returned avatar URL is applied to the current user and published; no
                // other profile field is refreshed by an image upload.
                setUserProfileImageUrl(it.avatarImage)
                return Right(user)
            } ?: run {

                res.error?.let {
                    return Left(ErrorResult(it.reason!!, it.message))
                } ?: run {
                    res.errors?.let {
                        return Left(
                            ErrorResult(
                                res.message ?: "Undetermined error",
                                res.errors!!.joinToString(",") { err -> err.fieldName }
                            )
                        )
                    } ?: run {
                        Log.e(TAG, "saveProfilePicture() Error with out message!!!")
                        return Left(
                            ErrorResult(
                                "Indeterminate error",
                                "An unknown error has occurred."
                            )
                        )
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            return Left(
                ErrorResult(
                    "Indeterminate error",
                    ex.localizedMessage
                )
            )
        }
    }

    /**
     * The same cache file name is used on every call.
     */
    private fun getProfileTempImageFile() = File(app.cacheDir, "PROFILE_TEMP_PIC.jpg")

    /**
     * Mutates usr in place and returns it. Null names become empty strings, while gender, marital
     * data, dates and avatar are overwritten even with null. Address, email and phone change only
     * when the response includes them.
     */
    private fun updateUserFromDTO(
            userDTO: TCMPeopleProfileService.PeopleProfileUser,
            usr: User
    ): User {

        return usr.apply {
            peopleUserId = userDTO.id
            firstName = userDTO.firstName ?: ""
            lastName = userDTO.lastName ?: ""
            gender = userDTO.gender
            maritalStatus = userDTO.maritalStatus
            maritalAniversaryDate = userDTO.maritalAnniversaryDate?.let { it.toLocalDate() }
            userDTO.address?.let {
                addressLine1 = it.lineOne
                addressLine2 = it.lineTwo
                addressCity = it.city
                addressState = it.state
                addressPostCode = it.postCode
                addressCountryCode = it.countryCode
            }
            dateOfBirth = userDTO.dateOfBirth?.let { it.toLocalDate() }
            avatarImageUrl = userDTO.avatarImage
            userDTO.emailAddress?.let {
                email = it
            }
            userDTO.phone?.let {
                phoneNumber = it.number
                phoneCountryCode = it.countryCode
            }

            // Each group in the response goes to addJoinedGroup; whether repeated fetches add
            // duplicates depends on User.
            userDTO.groups?.forEach {
                addJoinedGroup(User.JoinedGroup(it.id, it.name, it.description))
            }
        }
    }

    /**
     * Retrieves updated profile info for current logged user
     */
    suspend fun retrieveProfile(restore: Boolean = true): Either<ErrorResult, User> {
        // With restore true, the logged-in user is updated and published. With false, the caller
        // gets a copy and the current user stays unchanged.
        try {
            if (!THubManager.isIdentified()) {
                val errMsg = "User not yet logged in"
                Log.e(TAG, "retrieveProfile() user is not yet logged in!")
                return Left(
                    ErrorResult(errMsg, "Try to log in with your account and try again.")
                )
            }
            val user = THubManager.getUser()!!
            val orgId = user.organizationId!!
            val res = DATA_SERVICE.getProfile(orgId)

            res.data?.let {
                return if (restore) {
                    restoreUserProfileFromDTO(it)
                    Right(user)
                } else {
                    // Cloning keeps updateUserFromDTO from mutating the shared current user;
                    // nothing is published on this path.
                    val fakeClone = user.clone()
                    updateUserFromDTO(it, fakeClone)
                    Right(fakeClone)
                }
            } ?: run {

                // Only the single error object is consulted here. Unlike the save methods, a
                // response with just a field error list falls through to the generic error.
                res.error?.let {
                    return Left(ErrorResult(it.reason, it.message))
                } ?: run {
                    Log.e(TAG, "retrieveProfile() No response body from People Profile endpoint!!")
                    return Left(ErrorResult("Indeterminate error","An unknown error has occurred."))
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            return Left(
                ErrorResult(
                    "Indeterminate error",
                    ex.localizedMessage
                )
            )
        }
    }

    /**
     * Updates the current logged user with the given People Profile data and publishes it.
     */
    private fun restoreUserProfileFromDTO(user: TCMPeopleProfileService.PeopleProfileUser) {

        // Any failure, including a missing current user, is swallowed, so the save methods still
        // return Right even if the local copy was not updated.
        try {
            val u = THubManager.getUser()!!
            // The user passed to setUser is the same instance THubManager returned, now carrying
            // the server's values.
            THubManager.userViewModel.setUser(updateUserFromDTO(user, u))

        } catch (ex: Exception) {
            // ignored
        }
    }

    /**
     * Checks if there is local data for current logged user's client-only specific data, and restores it.
     */
    @JvmStatic
    fun restoreUserProfileFromLocal(usr: User?) {
        ChurchRepository.currentChurch
        // A null user leaves nothing to restore.
        usr ?: return
        val p = app.settings

        // Replaces the avatar URL with the stored preference; when the key is absent, this clears
        // any URL the user already had.
        usr.avatarImageUrl = p.getString("PREFS_USER_PROFILE_IMAGE_URL", null)
    }

    private fun setUserProfileImageUrl(avatarUrl: String?): User? {
        // Returns null and publishes nothing when no user is logged in; otherwise it updates the
        // live user and republishes it.
        return THubManager.getUser()?.apply {
            avatarImageUrl = avatarUrl
            THubManager.userViewModel.setUser(this)
        }
    }
}
