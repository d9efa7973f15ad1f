/*
 * Converts ISO date-time strings to java.util.Date and back for fields marked @ISODateTimeAsDate.
 * Parsing goes through ZonedDateTime. Input that cannot be parsed is logged and read as null.
 * Output is always rendered in UTC.
 */
package com.vallenor.library.repository.moshi

import android.util.Log
import com.vallenor.library.util.DateUtils
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date

/**
 * Moshi Date handler to manage ISO format with seconds and milliseconds
 * 2018-07-01T16:34:34.236Z
 */
class ISODateTimeAsDateAdapter {

    @ISODateTimeAsDate
    @FromJson
    fun fromJson(dateString: String): Date? {
        return try {
            // ZonedDateTime.from needs a zone or offset, so "2018-07-01T16:34:34" without one
            // throws here and yields null.
            DateTimeFormatter.ISO_DATE_TIME.parse(dateString) { DateUtils.toDate(ZonedDateTime.from(it)) }
        } catch (e: Exception) {
            Log.e("ISODateTimeAsDateAdap", "fromJson() dateString: $dateString")
            e.printStackTrace()
            null
        }
    }

    @ToJson
    fun toJson(@ISODateTimeAsDate date: Date): String {
        return DateTimeFormatter.ISO_DATE_TIME.format(date.toInstant().atZone(ZoneOffset.UTC))
    }

}
