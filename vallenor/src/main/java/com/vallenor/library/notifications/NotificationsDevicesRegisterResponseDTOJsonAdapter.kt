/*
 * Reads and writes NotificationsDevicesRegisterResponseDTO as JSON with Moshi's streaming API.
 * Every field is nullable, so fromJson itself never rejects a missing or null key. The nested data
 * object is handed to Moshi's adapter for NotificationsDevicesRegisterResponseDataDTO, and the two
 * strings go to a nullable String adapter.
 */
package com.vallenor.library.notifications

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NotificationsDevicesRegisterResponseDTOJsonAdapter(moshi: Moshi) :
    JsonAdapter<NotificationsDevicesRegisterResponseDTO>() {
    /**
     * Positions 0, 1 and 2 select the data, error and message branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "error", "message")

    /**
     * Any exception thrown by this delegate while reading the nested object propagates out of
     * fromJson unchanged.
     */
    private val nullableNotificationsDevicesRegisterResponseDataDTOAdapter: JsonAdapter<NotificationsDevicesRegisterResponseDataDTO?> =
        moshi.adapter(
            NotificationsDevicesRegisterResponseDataDTO::class.java,
            emptySet(), "data"
        )

    /**
     * This adapter is shared by error and message, and a JSON null yields a Kotlin null rather
     * than an exception.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "error")

    override fun fromJson(reader: JsonReader): NotificationsDevicesRegisterResponseDTO {
        reader.beginObject()
        var data: NotificationsDevicesRegisterResponseDataDTO? = null
        var error: String? = null
        var message: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> data = nullableNotificationsDevicesRegisterResponseDataDTOAdapter.fromJson(
                    reader
                )
                1 -> error = nullableStringAdapter.fromJson(reader)
                2 -> message = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"error":"x"} gives data null, error "x" and message null, and an empty
        // object gives all three as null.
        return NotificationsDevicesRegisterResponseDTO(
            data,
            error,
            message
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: NotificationsDevicesRegisterResponseDTO?
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All three names are written, and a null value goes to the writer as a JSON null, which
        // is kept or dropped according to the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("data")
        nullableNotificationsDevicesRegisterResponseDataDTOAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }

    override fun toString(): String {
        return StringBuilder(61).append("GeneratedJsonAdapter(")
            .append("NotificationsDevicesRegisterResponseDTO").append(')').toString()
    }
}
