/*
 * Moshi adapter pair for values qualified with OnlyDate that turns yyyy-MM-dd strings into Date
 * and back, with a new English-locale formatter for each call.
 */
package com.vallenor.library.repository.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OnlyDateAdapter {
    @FromJson @OnlyDate
    fun fromJson(dateString : String) : Date? = try { SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(dateString) } catch (e : Exception) { null }
    @ToJson
    fun toJson(@OnlyDate date : Date) : String = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date)
}
