/*
 * Moshi adapter pair for values qualified with ZonedDate that reads and writes yyyy-MM-dd
 * HH:mm:ssZ strings, where Z is a numeric offset such as +0100.
 */
package com.vallenor.library.repository.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ZonedDateAdapter {
    @FromJson @ZonedDate
    fun fromJson(dateString : String) : Date? = try { SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.ENGLISH).parse(dateString)
    } catch (e : Exception) { null }

    @ToJson
    fun toJson(@ZonedDate date : Date) : String = SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.ENGLISH).format(date)
}
