/*
 * Converts an Int color to and from a hex string that starts with '#', written as a primitive
 * string.
 */
package com.cyvaro.kmm.core.net.serializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ColorAsStringSerializer : KSerializer<Int> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("Color", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Int {
        var value = decoder.decodeString()
        // The leading '#' is optional on input, so "#ff8800" and "ff8800" both parse to 16746496.
        if (value.startsWith('#')) {
            value = value.substring(1)
        }
        return value.toInt(16)
    }

    override fun serialize(encoder: Encoder, value: Int) {
        // Pads to at least six hex digits, so 255 is written as "#0000ff", while longer values
        // keep all their digits.
        val hexColor = value.toString(16).padStart(6, '0')
        encoder.encodeString("#$hexColor")
    }
}
