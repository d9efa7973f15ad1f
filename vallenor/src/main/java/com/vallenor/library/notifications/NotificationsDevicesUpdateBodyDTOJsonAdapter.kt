/*
 * Converts NotificationsDevicesUpdateBodyDTO to and from a JSON object with the keys device_token,
 * platform and version. Decoding reads the keys into locals and uses a bit mask to record which
 * defaulted fields arrived. It then calls the primary constructor, or the Kotlin default-argument
 * constructor, found by reflection and cached, when some were absent. Encoding always writes all
 * three keys.
 */
package com.vallenor.library.notifications

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NotificationsDevicesUpdateBodyDTOJsonAdapter(moshi: Moshi) : JsonAdapter<com.vallenor.library.notifications.NotificationsDevicesUpdateBodyDTO>() {
  /**
   * Key order fixes the indices that selectName returns in fromJson: 0, 1 and 2.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("device_token", "platform", "version")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceId")

  /**
   * Cached by the first decode that lacks platform or version; volatile so other threads see the
   * stored reference.
   */
  @Volatile
  private var constructorRef:
      Constructor<com.vallenor.library.notifications.NotificationsDevicesUpdateBodyDTO>? =
      null

  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("NotificationsDevicesUpdateBodyDTO").append(')') }

  override fun fromJson(reader: JsonReader):
      com.vallenor.library.notifications.NotificationsDevicesUpdateBodyDTO {
    var deviceId: String? = null
    var platform: String? = null
    var version: String? = null
    // All bits start set. Bit 1 (value 2) is cleared when platform arrives and bit 2 (value 4)
    // when version arrives. Bits still set tell the default constructor which parameters to
    // default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails here, unlike an absent key, which reaches the
          // missing-property check.
          deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
              "device_token", reader)
        }
        1 -> {
          platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
              "platform", reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
              "version", reader)
          mask0 = mask0 and 4.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -1 with bits 1 and 2 cleared is -7, so both defaulted fields were read and the plain
    // constructor suffices; with only platform read, the mask is -3 and version gets its default.
    if (mask0 == -7) {
      return com.vallenor.library.notifications.NotificationsDevicesUpdateBodyDTO(
          deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_token", reader),
          platform = platform!!,
          version = version!!
      )
    }
    val localConstructor: Constructor<com.vallenor.library.notifications.NotificationsDevicesUpdateBodyDTO>?
        = constructorRef
    val constructor: Constructor<com.vallenor.library.notifications.NotificationsDevicesUpdateBodyDTO> =
        if (localConstructor == null) {
      // The signature is the three String parameters, the Int mask and the default-constructor
      // marker.
      val newConstructor =
          com.vallenor.library.notifications.NotificationsDevicesUpdateBodyDTO::
            class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)

      constructorRef = newConstructor
      newConstructor
    } else {
      localConstructor
    }

    return constructor.newInstance(
        deviceId ?: throw Util.missingProperty("deviceId", "device_token", reader),
        platform,
        version,
        mask0,
        /* DefaultConstructorMarker */ null
        )
  }

  override fun toJson(writer: JsonWriter,
      value_: com.vallenor.library.notifications.NotificationsDevicesUpdateBodyDTO?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("device_token")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("platform")
    stringAdapter.toJson(writer, value_.platform)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }
}
