package com.cyvaro.kmm.people.profile

import com.cyvaro.kmm.core.net.TCMCoreHttp
import com.cyvaro.kmm.core.net.fromCallOrError
import com.cyvaro.kmm.core.net.serializer.DateStringSerializer
import com.cyvaro.kmm.core.net.toJSON
import com.cyvaro.kmm.thub.TCMTHubManager
import io.ktor.http.HttpMethod
import korlibs.time.wrapped.WDate
import kotlinx.serialization.Serializable

/**
 * The People Profile API: the signed-in user's profile within an organization. Calls carry the THub
 * session token; a `4xx` answer decodes into [ProfileResponse] (its `error`/`errors`).
 */
class TCMPeopleProfileService internal constructor(private val env: ENV) {

    suspend fun getProfile(orgId: String): ProfileResponse = call(HttpMethod.Get, "/organizations/$orgId/profile")

    suspend fun updateProfile(orgId: String, user: PeopleProfileUser): ProfileResponse =
        call(HttpMethod.Put, "/organizations/$orgId/profile", PeopleProfileUser.serializer().toJSON(user))

    /**
     * Uploads [image]; the answer's `data.avatarImage` is the new picture's URL.
     */
    suspend fun updateProfileImage(orgId: String, image: Image): ProfileResponse =
        call(HttpMethod.Put, "/organizations/$orgId/profile/image", Image.serializer().toJSON(image))

    /**
     * endpointUrl ends without a slash and every path starts with one, e.g. ".../v1" +
     * "/organizations/42/profile". The token is read afresh on each call.
     */
    private suspend fun call(method: HttpMethod, path: String, body: String? = null): ProfileResponse =
        ProfileResponse.serializer().fromCallOrError {
            TCMCoreHttp.call(method, env.endpointUrl + path, TCMTHubManager.getLatestBearerToken(), body)
        }

    /**
     * Every field defaults to null, so any subset the server sends decodes; a 4xx answer fills
     * error or errors.
     */
    @Serializable
    class ProfileResponse(
        val data: PeopleProfileUser? = null,
        val error: Error? = null,
        val errors: List<FieldError>? = null,
        val message: String? = null,
    ) {
        @Serializable
        class Error(val reason: String, val message: String? = null)

        /**
         * Only the field's name is read. An entry without it makes decoding fail.
         */
        @Serializable
        class FieldError(val fieldName: String)
    }

    /**
     * There are no constructor parameters: an instance starts empty and is filled through its
     * vars, and any field may be missing when decoding.
     */
    @Serializable
    class PeopleProfileUser {
        var id: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var gender: String? = null
        var maritalStatus: String? = null
        /**
         * This is carried as a date string through DateStringSerializer, a calendar date without a
         * time of day.
         */
        @Serializable(with = DateStringSerializer::class)
        var maritalAnniversaryDate: WDate? = null
        var address: Address? = null
        @Serializable(with = DateStringSerializer::class)
        var dateOfBirth: WDate? = null
        var avatarImage: String? = null
        var emailAddress: String? = null
        var phone: Phone? = null
        var groups: List<Group>? = null
    }

    @Serializable
    class Address(
        val lineOne: String? = null,
        val lineTwo: String? = null,
        val city: String? = null,
        val state: String? = null,
        val postCode: String? = null,
        val countryCode: String? = null,
    )

    /**
     * @param number The number without its country prefix
     * @param countryCode ISO 3166-1 alpha-2 code of the number's country
     */
    @Serializable
    class Phone(val number: String? = null, val countryCode: String? = null)

    /**
     * id is required; name and description may be missing.
     */
    @Serializable
    class Group(val id: String, val name: String? = null, val description: String? = null)

    /**
     * @param base64 The picture as a data URL, `data:image/jpeg;base64,...`
     */
    @Serializable
    class Image(val base64: String)
}
