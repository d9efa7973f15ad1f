/*
 * Converts NotificationsDevicesRegisterResponseDataDTO, an object with the single key device_id,
 * to and from JSON. Unlike the response envelope, it requires device_id, so fromJson fails when
 * that key is null or absent.
 */
package com.vallenor.library.notifications

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NotificationsDevicesRegisterResponseDataDTOJsonAdapter(moshi: Moshi) :
    JsonAdapter<NotificationsDevicesRegisterResponseDataDTO>() {
    /**
     * Only device_id is matched, and every other key gets index -1 and is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("device_id")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "deviceId")

    override fun fromJson(reader: JsonReader): NotificationsDevicesRegisterResponseDataDTO {
        reader.beginObject()
        var deviceId: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null throws unexpectedNull here, while a missing key is caught later
                // by missingProperty. A repeated key keeps its last value.
                0 -> deviceId =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceId", "device_id",
                        reader
                    )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"device_id":"42","extra":1} yields deviceId "42", and extra is ignored.
        return NotificationsDevicesRegisterResponseDataDTO(
            deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader)
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: NotificationsDevicesRegisterResponseDataDTO?
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("device_id")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity of 65 equals the 21 characters of the prefix, plus the 43 of the class
        // name, plus the closing parenthesis.
        return StringBuilder(65).append("GeneratedJsonAdapter(")
            .append("NotificationsDevicesRegisterResponseDataDTO").append(')').toString()
    }
}
