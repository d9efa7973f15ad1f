/*
 * Handles date-times whose date and time are separated by a space instead of 'T'. Moshi picks a
 * method by annotation (@Instant or @InstantWithMicro) and by target type (ZonedDateTime or
 * Instant). The two shared formatters differ in how they read the time. dateTimeFormatter takes
 * hours, minutes and optional whole seconds. dateTimeWithMillisFormatter delegates to
 * ISO_LOCAL_TIME and also accepts a fraction of up to nine digits. Both make the offset optional,
 * and every parse method logs and returns null on failure.
 */
package com.vallenor.library.repository.moshi

import android.util.Log
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.temporal.ChronoField

/**
 * Moshi Date handler to manage date and time separated by a space, with seconds and microseconds possible
 * 2018-07-01 16:34:34.236245Z
 */
class InstantWithMicroAdapter {

    companion object {

        /**
         * Case-insensitive parsing lets a lowercase 'z' be read as a zero offset.
         */
        val dateTimeWithMillisFormatter: DateTimeFormatter = DateTimeFormatterBuilder().parseCaseInsensitive()
            .append(DateTimeFormatter.ISO_LOCAL_DATE)
            .appendLiteral(' ')
            .append(DateTimeFormatter.ISO_LOCAL_TIME)
            .optionalStart()
            .appendOffsetId()
            .toFormatter()


        /**
         * There is no fraction field, so "16:34:34.236" leaves unparsed text and fails.
         */
        private val timeFormatter: DateTimeFormatter = DateTimeFormatterBuilder()
            .appendValue(ChronoField.HOUR_OF_DAY, 2)
            .appendLiteral(':')
            .appendValue(ChronoField.MINUTE_OF_HOUR, 2)
            .optionalStart()
            .appendLiteral(':')
            .appendValue(ChronoField.SECOND_OF_MINUTE, 2)
            .toFormatter()

        private val dateTimeFormatter: DateTimeFormatter = DateTimeFormatterBuilder()
            .parseCaseInsensitive()
            .append(DateTimeFormatter.ISO_LOCAL_DATE)
            .appendLiteral(' ')
            .append(timeFormatter)
            .optionalStart()
            .appendOffsetId()
            .toFormatter()

    }

    /**
     * Instant formatter for a date and time (whole seconds) followed by an optional offset.
     */
    @Instant
    @FromJson
    fun ZonedDateTimeFromJson(instantString: String): ZonedDateTime? {
        return try {
            // An input without an offset, such as "2018-07-01 16:34", still parses as text, but
            // ZonedDateTime.from then throws for lack of a zone and null is returned.
            dateTimeFormatter.parse(instantString) { ZonedDateTime.from(it) }
        } catch (e: Exception) {
            Log.e(
                "ZonedDateTimeFromJson",
                "fromJson() instantString: $instantString"
            )
            e.printStackTrace()
            null
        }
    }

    @ToJson
    fun ZonedDateTimeInstantToJson(@Instant instant: ZonedDateTime): String {
        // Seconds and the offset are always written, because a ZonedDateTime has both. Sub-second
        // parts are dropped, so 16:34:34.5 in UTC becomes "2018-07-01 16:34:34Z".
        return dateTimeFormatter.format(instant)
    }

    /**
     * Instant formatter for a date and time with optional fractional seconds, followed by an optional offset.
     */
    @InstantWithMicro
    @FromJson
    fun ZonedDateTimeWithMicrosFromJson(instantString: String): ZonedDateTime? {
        return try {
            dateTimeWithMillisFormatter.parse(instantString) { ZonedDateTime.from(it) }
        } catch (e: Exception) {
            Log.e(
                "ZonedDateTimeWithMicrosFrom",
                "fromJson() instantString: $instantString"
            )
            e.printStackTrace()
            null
        }
    }

    @ToJson
    fun ZonedDateTimeWithMicrosInstantToJson(@InstantWithMicro instant: ZonedDateTime): String {
        // The fraction is written only to the digits it needs, so 236245000 nanoseconds gives
        // ".236245".
        return dateTimeWithMillisFormatter.format(instant)
    }

    @InstantWithMicro
    @FromJson
    fun instantFromJson(instantString: String): java.time.Instant? {
        return try {
            // Instant.from also needs the offset, so a string without one ends here as null.
            dateTimeWithMillisFormatter.parse(instantString) { java.time.Instant.from(it) }
        } catch (e: Exception) {
            Log.e(
                "InstantWithMicroAdapter",
                "fromJson() instantString: $instantString"
            )
            e.printStackTrace()
            null
        }
    }

    @ToJson
    fun toJson(@InstantWithMicro instant: java.time.Instant): String {
        return dateTimeWithMillisFormatter.withZone(ZoneOffset.UTC).format(instant)
    }

}
