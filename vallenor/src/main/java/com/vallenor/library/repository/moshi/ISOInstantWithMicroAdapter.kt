/*
 * Moshi methods for ISO date-time strings marked @ISOInstantWithMicro, with one read/write pair
 * for ZonedDateTime fields and one for Instant fields; Moshi picks the pair by the field's type.
 * ISO_DATE_TIME accepts a fraction of up to nine digits, so microseconds are kept. Strings that
 * fail to parse are logged and read as null.
 */
package com.vallenor.library.repository.moshi

import android.util.Log
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * Moshi Date handler to manage ISO format with seconds and microseconds possible
 * 2018-07-01T16:34:34.236245Z
 */
class ISOInstantWithMicroAdapter {

    @ISOInstantWithMicro
    @FromJson
    fun ZonedDateTimeFromJson(instantString: String): ZonedDateTime? {
        return try {
            DateTimeFormatter.ISO_DATE_TIME.parse(instantString) { ZonedDateTime.from(it) }
        } catch (e: Exception) {
            Log.e(
                "ISOInstantWithMicroAdap",
                "fromJson() instantString: $instantString"
            )
            e.printStackTrace()
            null
        }
    }

    @ToJson
    fun ZonedDateTimeInstantToJson(@ISOInstantWithMicro instant: ZonedDateTime): String {
        // Keeps the value's own offset and appends a bracketed region ID when the zone is not a
        // plain offset.
        return DateTimeFormatter.ISO_DATE_TIME.format(instant)
    }

    @ISOInstantWithMicro
    @FromJson
    fun instantFromJson(instantString: String): Instant? {
        return try {
            DateTimeFormatter.ISO_DATE_TIME.parse(instantString) { Instant.from(it) }
        } catch (e: Exception) {
            Log.e(
                "ISOInstantWithMicroAdap",
                "fromJson() instantString: $instantString"
            )
            e.printStackTrace()
            null
        }
    }

    @ToJson
    fun toJson(@ISOInstantWithMicro instant: Instant): String {
        // An Instant has no date fields of its own, so the UTC zone is added and the output ends
        // in Z.
        return DateTimeFormatter.ISO_DATE_TIME.withZone(ZoneOffset.UTC).format(instant)
    }

}
