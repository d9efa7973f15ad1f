/*
 * Converts NotificationsDevicesRegisterBodyDTO to and from JSON through Moshi's streaming reader
 * and writer. fromJson walks the object once, matching each key against a fixed options table and
 * passing every value through one shared String adapter. It then builds the DTO, filling in
 * platform and version when their keys are absent, and toJson writes the four keys back in a fixed
 * order.
 */
package com.vallenor.library.notifications

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.vallenor.library.LibApplication
import com.vallenor.library.util.DeviceUtil

class NotificationsDevicesRegisterBodyDTOJsonAdapter(moshi: Moshi) :
    JsonAdapter<NotificationsDevicesRegisterBodyDTO>() {
    /**
     * The order matters because selectName returns 0 to 3 in this order, and the when branches in
     * fromJson rely on those indices.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("application_uid", "device_token", "platform", "version")

    /**
     * One non-null String adapter serves all four fields and is requested without qualifier
     * annotations.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "applicationId")

    override fun fromJson(reader: JsonReader): NotificationsDevicesRegisterBodyDTO {
        reader.beginObject()
        var applicationId: String? = null
        var deviceId: String? = null
        var platform: String? = null
        var version: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws here, even for platform and version, whereas an
                // absent key falls back to a default. A repeated key simply overwrites the earlier
                // value.
                0 -> applicationId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "applicationId", "application_uid",
                        reader
                    )
                1 -> deviceId =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceId", "device_token",
                        reader
                    )
                2 -> platform =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "platform", "platform",
                        reader
                    )
                3 -> version =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "version", "version",
                        reader
                    )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unread, so both the name and its value
                    // must be skipped before the loop continues.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"application_uid":"a","device_token":"d"} yields platform "android" and a
        // version from DeviceUtil, while leaving out device_token throws missingProperty.
        return NotificationsDevicesRegisterBodyDTO(
            applicationId = applicationId ?: throw Util.missingProperty(
                "applicationId",
                "application_uid",
                reader
            ),
            deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_token", reader),
            platform = platform ?: "android",
            version = version ?: DeviceUtil.getAppVersion(LibApplication.getInstance())
        )
    }

    /**
     * Every call emits all four keys, including those holding default values, so a round trip
     * keeps them.
     */
    override fun toJson(writer: JsonWriter, value_: NotificationsDevicesRegisterBodyDTO?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("application_uid")
        stringAdapter.toJson(writer, value_.applicationId)
        writer.name("device_token")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.name("platform")
        stringAdapter.toJson(writer, value_.platform)
        writer.name("version")
        stringAdapter.toJson(writer, value_.version)
        writer.endObject()
    }

    /**
     * The capacity of 57 is exactly the length of "GeneratedJsonAdapter(" (21 characters), plus
     * the class name (35), plus ")".
     */
    override fun toString(): String {
        return StringBuilder(57).append("GeneratedJsonAdapter(")
            .append("NotificationsDevicesRegisterBodyDTO").append(')').toString()
    }
}
