/*
 * Writes a WDate as a string in the FORMAT_DATE pattern of korlibs and reads it back. Decoding
 * parses the text, takes the UTC calendar date and wraps it. Encoding formats the start of that
 * day in UTC, so no time of day is carried in either direction.
 */
package com.cyvaro.kmm.core.net.serializer

import korlibs.time.DateFormat
import korlibs.time.parse
import korlibs.time.wrapped.WDate
import korlibs.time.wrapped.wrapped
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DateStringSerializer : KSerializer<WDate> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("Date", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): WDate {
        val dateString = decoder.decodeString()
        // The parsed value is turned to UTC before its date is taken, so only the UTC calendar
        // date is kept.
        val date = DateFormat.FORMAT_DATE.parse(dateString).utc.date
        return date.wrapped
    }

    override fun serialize(encoder: Encoder, value: WDate) {
        encoder.encodeString(DateFormat.FORMAT_DATE.format(value.dateTimeDayStart.utc))
    }
}
