package com.vallenor.library.features.livestream

import com.vallenor.library.repository.moshi.ISOInstantWithMicro
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.ZonedDateTime

/**
 * A church's live-stream feed.
 */
@JsonClass(generateAdapter = true)
data class LivestreamFeedResponseDTO(
    @Json(name = "orgId") val churchId: String,
    @Json(name = "count") val count: Int,
    @Json(name = "updated") @ISOInstantWithMicro val updated: ZonedDateTime,
    @Json(name = "livestreams") val livestreams: List<LiveStreamDTO>? = null
)
