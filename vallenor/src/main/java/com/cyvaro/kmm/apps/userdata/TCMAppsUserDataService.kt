package com.cyvaro.kmm.apps.userdata

import com.cyvaro.kmm.apps.userdata.serializer.AppDataDTOAsJSONStringSerializer
import com.cyvaro.kmm.apps.userdata.serializer.AppUserDataCreateAccountResponseDataDTOAsJSONStringSerializer
import com.cyvaro.kmm.core.net.TCMCoreHttp
import com.cyvaro.kmm.core.net.fromCall
import com.cyvaro.kmm.core.net.fromCallOrError
import com.cyvaro.kmm.core.net.toJSON
import com.cyvaro.kmm.core.net.serializer.DateTimeTzISO8601StringSerializer
import com.cyvaro.kmm.thub.TCMTHubManager
import io.ktor.http.HttpMethod
import korlibs.time.DateTimeTz
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The Apps user data API: creates accounts, and keeps a signed-in user's backup of the app's state
 * (favourite churches, per-church settings, listening progress, notes) with the THub session token.
 */
class TCMAppsUserDataService internal constructor(private val env: ENV) {

    /**
     * Sent without a session token. A 4xx answer comes back as the decoded body instead of an
     * exception, and its success then stays false unless the body sets it.
     */
    suspend fun createAccount(firstName: String, lastName: String, email: String, password: String, pin: String): CreateAccountResponse {
        val body = buildJsonObject {
            // buildJsonObject escapes each value, so a quote or backslash in a name or password
            // still gives valid JSON.
            put("firstName", firstName); put("lastName", lastName); put("email", email)
            put("password", password); put("pin", pin)
        }
        return CreateAccountResponse.serializer().fromCallOrError {
            TCMCoreHttp.call(HttpMethod.Post, env.endpointUrl + "/accounts", null, body.toString())
        }
    }

    /**
     * The user's backup. A `4xx` answer throws [io.ktor.client.plugins.ClientRequestException]: the
     * caller decodes its body.
     */
    suspend fun getAppsData(): UserDataResponse = UserDataResponse.serializer().fromCall {
        // The token is fetched on every call rather than kept, so each request carries whatever
        // getLatestBearerToken returns at that moment.
        TCMCoreHttp.call(HttpMethod.Get, env.endpointUrl + "/userdata", TCMTHubManager.getLatestBearerToken())
    }

    /**
     * Replaces the user's backup with [appData]; the answer holds the stored one.
     */
    suspend fun updateAppsData(appData: AppData): UserDataResponse? = UserDataResponse.serializer().fromCallOrError {
        // The backup goes wrapped as {"appData": ...}, with AppData itself sent as a JSON string
        // inside it, the same shape the answer carries.
        val body = UserDataResponse.Data.serializer().toJSON(UserDataResponse.Data(appData))
        TCMCoreHttp.call(HttpMethod.Put, env.endpointUrl + "/userdata", TCMTHubManager.getLatestBearerToken(), body)
    }

    /**
     * Every field has a default, so an answer holding only a message still decodes, with success
     * false and data null.
     */
    @Serializable
    class CreateAccountResponse(
        val success: Boolean = false,
        @Serializable(with = AppUserDataCreateAccountResponseDataDTOAsJSONStringSerializer::class)
        val data: CreateAccountResponseData? = null,
        val message: String? = null,
    )

    /**
     * @param status `success` once the account exists
     */
    @Serializable
    class CreateAccountResponseData(val status: String)

    /**
     * Both fields default to null, so a body with neither decodes to an object whose data and
     * error are both null.
     */
    @Serializable
    class UserDataResponse(val data: Data? = null, val error: Error? = null) {
        /**
         * @param appData Travels as a JSON string
         */
        @Serializable
        class Data(
            @Serializable(with = AppDataDTOAsJSONStringSerializer::class)
            val appData: AppData? = null,
        )

        /**
         * reason has no default, so an error object without it fails to decode.
         */
        @Serializable
        class Error(val reason: String, val message: String? = null)
    }

    /**
     * The backup of the app's state.
     *
     * @param date When the backup was made
     * @param homeChurchName Not filled by the app
     */
    @Serializable
    class AppData(
        val version: Int,
        @Serializable(with = DateTimeTzISO8601StringSerializer::class)
        val date: DateTimeTz,
        val homeChurchId: String? = null,
        val homeChurchName: String? = null,
        val favorites: List<String> = emptyList(),
        val globalNotificationsEnabled: Boolean? = null,
    ) {
        /**
         * kotlinx.serialization also serializes properties declared in the class body. With their
         * null defaults, a backup without churches or notes still decodes.
         */
        var churches: List<ChurchData>? = null
        var notes: List<Notes>? = null
    }

    /**
     * One favourite church's settings.
     *
     * @param date When the church became a favourite
     * @param service The preferred service's name
     */
    @Serializable
    class ChurchData(
        val churchId: String,
        val name: String? = null,
        @Serializable(with = DateTimeTzISO8601StringSerializer::class)
        val date: DateTimeTz? = null,
        val logoUrl: String? = null,
        val address: String? = null,
        val service: String? = null,
        val subscribedNotificationGroups: List<String>? = null,
        val enabledNotificationChurches: List<String>? = null,
    ) {
        var alerts: Alerts? = null
        var prayerWall: PrayerWall? = null
        var mediaPlayer: MediaPlayer? = null
        var sermons: Sermons? = null
        var sermonSeries: SermonSeries? = null
        var bible: Bible? = null
        var sermonNotes: SermonNotes? = null
        var liveStream: LiveStream? = null
    }

    /**
     * Ids of the alerts read and archived.
     */
    @Serializable
    class Alerts(val read: Collection<String>? = null, val archived: Collection<String>? = null)

    /**
     * @param prayers Ids of the prayer wall posts the user prayed for
     */
    @Serializable
    class PrayerWall(val username: String? = null, val prayers: List<String>? = null)

    @Serializable
    class MediaPlayer(val rate: Float? = null)

    @Serializable
    class Sermons(val progress: List<SermonProgress>? = null)

    @Serializable
    class SermonSeries(val lastPlayedSermon: SermonSeriesContinueListening? = null, val progress: List<SermonProgress>? = null)

    /**
     * All three ids are required, so an entry missing one makes decoding of the whole answer
     * throw.
     */
    @Serializable
    class SermonSeriesContinueListening(val mediaId: Long, val appfeedId: Long, val seriesId: Long)

    /**
     * How far a sermon was listened to; a sermon of a series carries [appfeedId] and [seriesId], any
     * other its [areaId].
     */
    @Serializable
    class SermonProgress(
        val mediaId: Long,
        val mediaUrl: String? = null,
        val listenedSeconds: Long? = null,
        val totalSeconds: Long? = null,
    ) {
        /**
         * These are set after construction and stay null for the kind of sermon they don't belong
         * to.
         */
        var appfeedId: Long? = null
        var seriesId: Long? = null
        var areaId: String? = null
    }

    @Serializable
    class Bible(val book: String? = null, val chapter: Int? = null)

    @Serializable
    class SermonNotes(val email: String? = null)

    @Serializable
    class LiveStream(val username: String? = null)

    /**
     * @param key The note page's URL
     */
    @Serializable
    class Notes(val key: String, val notes: String)
}
