package com.cyvaro.kmm.apps.userdata.serializer

import com.cyvaro.kmm.apps.userdata.TCMAppsUserDataService
import com.cyvaro.kmm.core.net.fromJSON
import com.cyvaro.kmm.core.net.toJSON
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializer for a [AppData] data transfer object that will encode the deserialized data as
 * a `JSON String` instead of the object's `JSON` representation.
 *
 * The intermediate `JSON` object is encoded as a `String` value and decoded back from one.
 */
internal class AppDataDTOAsJSONStringSerializer : KSerializer<TCMAppsUserDataService.AppData> {
    /**
     * Declared as a primitive string because on the wire the object is a JSON string containing
     * encoded JSON, not a nested object.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("AppDataDTO", PrimitiveKind.STRING)

    private val delegateSerializer = TCMAppsUserDataService.AppData.serializer()

    /**
     * Two steps: read the string value, then parse its contents with the shared Json, so unknown
     * keys inside it are ignored.
     */
    override fun deserialize(decoder: Decoder): TCMAppsUserDataService.AppData = delegateSerializer.fromJSON(decoder.decodeString())

    /**
     * Mirrors deserialize: the object is encoded to JSON text first, then written as a single
     * string value.
     */
    override fun serialize(encoder: Encoder, value: TCMAppsUserDataService.AppData) = encoder.encodeString(delegateSerializer.toJSON(value))
}
