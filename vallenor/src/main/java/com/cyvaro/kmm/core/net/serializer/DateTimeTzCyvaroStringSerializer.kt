/*
 * Writes a DateTimeTz as an ISO 8601 string with milliseconds and a zone, using one shared
 * formatter for both directions. Decoding reads the text, parses it with that formatter and
 * returns the result. Encoding formats the value with the same formatter, so what this object
 * writes it can read back.
 */
package com.cyvaro.kmm.core.net.serializer

import korlibs.time.DateTimeTz
import korlibs.time.ISO8601
import korlibs.time.parse
import korlibs.time.wrapped.wrapped
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DateTimeTzCyvaroStringSerializer : KSerializer<DateTimeTz> {
    // Accepts the compact ISO 8601 form as well as the one with separators.
    private val formatter = ISO8601.IsoDateTimeFormat(
        "YYYYMMDD hhmmss.sssZ",
        "YYYY-MM-DD hh:mm:ss.sssZ",
    )

    /**
     * Shares the serial name DateTimeTz with DateTimeTzISO8601StringSerializer; only the formatter
     * differs.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("DateTimeTz", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): DateTimeTz {
        val dateString = decoder.decodeString()
        val dateTime = formatter.parse(dateString)
        return dateTime.wrapped
    }

    override fun serialize(encoder: Encoder, value: DateTimeTz) {
        encoder.encodeString(formatter.format(value))
    }
}
