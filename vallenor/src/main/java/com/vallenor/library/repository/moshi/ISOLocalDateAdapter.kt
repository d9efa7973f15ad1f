/*
 * Reads and writes plain dates such as 2011-12-03 for @ISOLocalDate LocalDate fields. A string
 * that LocalDate.parse rejects is read as null without logging.
 */
package com.vallenor.library.repository.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Moshi handler for ISO local dates
 * 2011-12-03
 */
class ISOLocalDateAdapter {

    @ISOLocalDate
    @FromJson
    fun fromJson(dateString: String): LocalDate? {
        return try {
            // A time or offset suffix makes parsing fail.
            LocalDate.parse(dateString)
        } catch (e: Exception) {
            null
        }
    }

    @ToJson
    fun toJson(@ISOLocalDate date: LocalDate): String {
        return date.format(DateTimeFormatter.ISO_LOCAL_DATE)
    }

}
