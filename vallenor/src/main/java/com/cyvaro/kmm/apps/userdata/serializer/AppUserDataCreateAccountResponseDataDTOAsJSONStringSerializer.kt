package com.cyvaro.kmm.apps.userdata.serializer

import com.cyvaro.kmm.apps.userdata.TCMAppsUserDataService
import com.cyvaro.kmm.core.net.fromJSON
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializer for a [CreateAccountResponseData] data transfer object that will decode the data from
 * a `JSON String` instead of the object's `JSON` representation.
 *
 * Encoding is delegated to the object's own serializer.
 */
internal class AppUserDataCreateAccountResponseDataDTOAsJSONStringSerializer : KSerializer<TCMAppsUserDataService.CreateAccountResponseData> {
    private val delegateSerializer = TCMAppsUserDataService.CreateAccountResponseData.serializer()

    /**
     * Reuses the delegate's structure under a new name, because encoding writes the plain object
     * rather than a string.
     */
    override val descriptor: SerialDescriptor = SerialDescriptor("CreateAccountDTO", delegateSerializer.descriptor)

    /**
     * Reading expects a string holding JSON; a plain nested object in this position fails here.
     */
    override fun deserialize(decoder: Decoder): TCMAppsUserDataService.CreateAccountResponseData = delegateSerializer.fromJSON(decoder.decodeString())

    /**
     * Not symmetric with deserialize: this writes a nested object, so its output cannot be read
     * back by this same serializer.
     */
    override fun serialize(encoder: Encoder, value: TCMAppsUserDataService.CreateAccountResponseData) = encoder.encodeSerializableValue(delegateSerializer, value)
}
