package com.vallenor.library.features.livestream

import com.vallenor.library.repository.moshi.ISODateTimeAsDate
import com.vallenor.library.repository.moshi.ISOInstantWithMicro
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.ZonedDateTime
import java.util.Date

/**
 * A live stream of a church's live-stream feed.
 */
@JsonClass(generateAdapter = true)
data class LiveStreamDTO(
    @Json(name = "source") val source: String? = null,
    @Json(name = "orgId") val churchId: String,
    @Json(name = "id") val id: String,
    @Json(name = "weekDay") val weekDay: String? = null,
    @Json(name = "startTime") @ISODateTimeAsDate val startTime: Date? = null,
    @Json(name = "endTime") @ISODateTimeAsDate val endTime: Date? = null,
    @Json(name = "created") @ISOInstantWithMicro val created: ZonedDateTime? = null,
    @Json(name = "updated") @ISOInstantWithMicro val updated: ZonedDateTime? = null,
    @Json(name = "repeatWeekly") val repeatWeekly: Boolean = false,
    @Json(name = "simulated") val simulated: Boolean = false,
    @Json(name = "title") val title: String,
    @Json(name = "talkJsChatId") val talkJsChatId: String? = null,
    @Json(name = "externalSrcUrl") val externalSrcUrl: String? = null,
    @Json(name = "videoUrl") val videoUrl: String? = null,
    @Json(name = "enableChat") val enableChat: Boolean = false,
    @Json(name = "uId") val appsChatId: String? = null,
    @Json(name = "clearChatHistoryPerSession") val clearChatHistoryPerSession: Boolean = false,
    @Json(name = "chatModeratorIds") val chatModeratorIds: List<String>? = null,
    @Json(name = "noteLink") val notesUrl: String? = null
)
