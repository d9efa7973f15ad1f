/*
 * Reads and writes zoneless "yyyy-MM-dd HH:mm:ss" strings for @LocalDateAsDate Date fields, using
 * the default time zone. A new SimpleDateFormat is built on every call, so no instance is shared
 * between threads.
 */
package com.vallenor.library.repository.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Moshi Date handler to manage the format yyyy-MM-dd HH:mm:ss
 * for example: 2018-07-01 16:34:34
 */
class LocalDateAsDateAdapter {

    @LocalDateAsDate
    @FromJson
    fun fromJson(dateString: String): Date? {
        return try {
            // Parsing is lenient, so month 13 of 2018 rolls over to January 2019, and any trailing
            // text is ignored.
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(dateString)
        } catch (e: Exception) {
            null
        }
    }

    @ToJson
    fun toJson(@LocalDateAsDate date: Date): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date)
    }

}
