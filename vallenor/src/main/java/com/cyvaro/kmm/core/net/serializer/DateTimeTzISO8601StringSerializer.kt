/*
 * Writes a DateTimeTz through the ISO8601.DATETIME_UTC_COMPLETE_FRACTION format of korlibs and
 * reads it back with that same format. Decoding reads the string, parses it and returns the
 * result. Encoding formats the value with the same constant, so what this object writes it can
 * parse again.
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

/**
 * Serializer for ISO 8601 UTC date-times with fractional seconds.
 */
object DateTimeTzISO8601StringSerializer : KSerializer<DateTimeTz> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("DateTimeTz", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): DateTimeTz {
        val dateString = decoder.decodeString()
        // Unlike DateTimeTzCyvaroStringSerializer, only this one format is tried.
        val dateTime = ISO8601.DATETIME_UTC_COMPLETE_FRACTION.parse(dateString)
        return dateTime.wrapped
    }

    override fun serialize(encoder: Encoder, value: DateTimeTz) {
        encoder.encodeString(ISO8601.DATETIME_UTC_COMPLETE_FRACTION.format(value))
    }
}
