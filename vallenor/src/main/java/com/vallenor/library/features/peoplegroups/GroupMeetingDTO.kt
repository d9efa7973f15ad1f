package com.vallenor.library.features.peoplegroups

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * [day] "mon".."sun", [time] "HH:mm", [frequency] a GroupMeeting.frequency key.
 */
@JsonClass(generateAdapter = true)
data class GroupMeetingDTO(
    @Json(name = "day") val day: String,
    @Json(name = "time") val time: String,
    @Json(name = "frequency") val frequency: String
)
