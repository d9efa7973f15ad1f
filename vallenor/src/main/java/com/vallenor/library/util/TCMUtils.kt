/*
 * Converts between java.time types and korlibs WDate through TCMCoreTime's epoch-millisecond
 * conversions. LocalDate values are taken at UTC midnight and read back in UTC, so the device's
 * time zone plays no part.
 */
package com.vallenor.library.util

import com.cyvaro.kmm.core.sys.TCMCoreTime
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import korlibs.time.wrapped.WDate
import korlibs.time.wrapped.wrapped

fun Instant.toWDate(): WDate = TCMCoreTime.epochTimeToDate(this.toEpochMilli()).wrapped

fun LocalDate.toWDate() = this.atStartOfDay(ZoneId.of("UTC")).toWDate()

fun ZonedDateTime.toWDate() = this.toInstant().toWDate()

fun WDate.toInstant(): Instant =
    Instant.ofEpochMilli(TCMCoreTime.dateToEpochTime(this.value).toLong())

fun WDate.toLocalDate(): LocalDate =
    this.toInstant().atZone(ZoneId.of("UTC")).toLocalDate()
