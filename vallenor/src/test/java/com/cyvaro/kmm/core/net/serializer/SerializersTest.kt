/*
 * Tests the custom JSON serializers for colours, dates and date-times with the default Json
 * instance. roundTrip checks that a string decodes and then encodes back to exactly the same text.
 * rejects checks that malformed input throws.
 */
package com.cyvaro.kmm.core.net.serializer

import korlibs.time.DateTimeTz
import korlibs.time.wrapped.WDate
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SerializersTest {

    /**
     * Exact text equality also fixes the output format, such as the leading hash or the fractional
     * seconds.
     */
    private fun <T> roundTrip(serializer: KSerializer<T>, json: String): T {
        val value = Json.decodeFromString(serializer, json)
        assertEquals(json, Json.encodeToString(serializer, value))
        return value
    }

    private fun <T> rejects(serializer: KSerializer<T>, json: String) {
        assertThrows(Exception::class.java) { Json.decodeFromString(serializer, json) }
    }

    @Test
    fun colorIsAHexStringWithOptionalHash() {
        assertEquals(0xff8800, roundTrip(ColorAsStringSerializer, "\"#ff8800\""))
        // Decoding treats the hash as optional, but encoding writes it, so this form does not
        // round-trip.
        assertEquals(0xff8800, Json.decodeFromString(ColorAsStringSerializer, "\"ff8800\""))
        // Encoding pads to six hex digits, so 255 becomes #0000ff.
        assertEquals("\"#0000ff\"", Json.encodeToString(ColorAsStringSerializer, 255))
        rejects(ColorAsStringSerializer, "\"#ff88zz\"")
    }

    @Test
    fun dateIsADayOnly() {
        val date: WDate = roundTrip(DateStringSerializer, "\"2024-02-29\"")
        assertEquals(2024, date.year)
        assertEquals(29, date.day)
        rejects(DateStringSerializer, "\"29/02/2024\"")
    }

    @Test
    fun cyvaroDateTimeSplitsDateAndTimeWithASpace() {
        val value: DateTimeTz = Json.decodeFromString(DateTimeTzCyvaroStringSerializer, "\"2024-03-05 14:07:09.123+01:00\"")
        assertEquals(14, value.hours)
        assertEquals(60.0, value.offset.totalMinutes, 0.0)
        // Compared by value after re-encoding rather than by text, so the exact encoded spelling
        // is not fixed here.
        assertEquals(value, Json.decodeFromString(DateTimeTzCyvaroStringSerializer, Json.encodeToString(DateTimeTzCyvaroStringSerializer, value)))
        // The ISO "T" separator is refused, because this format expects a space.
        rejects(DateTimeTzCyvaroStringSerializer, "\"2024-03-05T14:07:09.123+01:00\"")
    }

    @Test
    fun iso8601DateTimeIsUtcWithFraction() {
        val value: DateTimeTz = roundTrip(DateTimeTzISO8601StringSerializer, "\"2024-03-05T14:07:09.123Z\"")
        assertEquals(7, value.minutes)
        // A date without a time is refused.
        rejects(DateTimeTzISO8601StringSerializer, "\"2024-03-05\"")
    }
}
