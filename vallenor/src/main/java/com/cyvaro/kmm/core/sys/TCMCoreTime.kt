package com.cyvaro.kmm.core.sys

import korlibs.time.Date
import korlibs.time.DateTime

/**
 * Conversions between epoch milliseconds and calendar dates, both read in UTC.
 */
object TCMCoreTime {
    /**
     * The UTC calendar day that holds the instant [epochMillis]; the time of day is dropped.
     */
    fun epochTimeToDate(epochMillis: Long): Date = DateTime.fromUnixMillis(epochMillis).date

    /**
     * Epoch milliseconds of the start (00:00 UTC) of [date].
     */
    fun dateToEpochTime(date: Date): Double = date.dateTimeDayStart.unixMillisDouble
}
