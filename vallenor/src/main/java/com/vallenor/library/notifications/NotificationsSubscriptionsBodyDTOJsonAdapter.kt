/*
 * Converts NotificationsSubscriptionsBodyDTO to and from a JSON object with the keys device_id,
 * channel, valid_from and valid_until. Both string keys are required and fail on null or absence.
 * The two date keys are optional and tracked in a bit mask. When both dates are present, the plain
 * constructor runs; otherwise a cached reflective constructor receives the mask so that missing
 * dates fall back to their null defaults. Writing always emits the four keys in declaration order.
 */
package com.vallenor.library.notifications

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.time.ZonedDateTime

import java.lang.reflect.Constructor

class NotificationsSubscriptionsBodyDTOJsonAdapter(
  moshi: Moshi
) : JsonAdapter<NotificationsSubscriptionsBodyDTO>() {
  /**
   * The position of each name is the index that selectName returns and the when below matches, so
   * reordering one without the other misroutes values.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("device_id", "channel",
      "valid_from", "valid_until")

  /**
   * This one String adapter serves both device_id and channel; the name passed is only used in
   * error messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceId")

  private val nullableZonedDateTimeAtInstantAdapter: JsonAdapter<ZonedDateTime?> =
      moshi.adapter(ZonedDateTime::class.java,
      setOf(com.vallenor.library.repository.moshi.Instant()), "validFrom")

  @Volatile
  private var constructorRef: Constructor<NotificationsSubscriptionsBodyDTO>? = null

  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("NotificationsSubscriptionsBodyDTO").append(')')
    }

  override fun fromJson(reader: JsonReader): NotificationsSubscriptionsBodyDTO {
    var deviceId: String? = null
    var channel: String? = null
    var validFrom: ZonedDateTime? = null
    var validUntil: ZonedDateTime? = null
    // Bits 0 and 1 belong to the two required strings and are never cleared; bit 2 tracks
    // valid_from and bit 3 tracks valid_until.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A literal null for device_id throws here with both the property name and the JSON
          // name.
          deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
              "device_id", reader)
        }
        1 -> {
          channel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channel", "channel",
              reader)
        }
        2 -> {
          validFrom = nullableZonedDateTimeAtInstantAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          validUntil = nullableZonedDateTimeAtInstantAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff3 is -1 with bits 2 and 3 cleared. If valid_until is absent, the mask stays
    // 0xfffffffb, and the mask constructor gives validUntil its declared null default.
    if (mask0 == 0xfffffff3.toInt()) {
      return NotificationsSubscriptionsBodyDTO(
        deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
        channel = channel ?: throw Util.missingProperty("channel", "channel", reader),
        validFrom = validFrom,
        validUntil = validUntil
      )
    }
    // The constructor is looked up from the four field types plus the int mask and the marker
    // type, then stored so that later reads skip reflection.
    val localConstructor: Constructor<NotificationsSubscriptionsBodyDTO> =
        this.constructorRef ?: NotificationsSubscriptionsBodyDTO::class.java.getDeclaredConstructor(String::class.java, String::class.java, ZonedDateTime::class.java,
        ZonedDateTime::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).
        also { this.constructorRef = it }
    return localConstructor.newInstance(
      deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
      channel ?: throw Util.missingProperty("channel", "channel", reader),
      validFrom,
      validUntil,
      mask0,
      null
    )
  }

  /**
   * A null DTO throws rather than being written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: NotificationsSubscriptionsBodyDTO?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("device_id")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("channel")
    stringAdapter.toJson(writer, value_.channel)
    writer.name("valid_from")
    nullableZonedDateTimeAtInstantAdapter.toJson(writer, value_.validFrom)
    writer.name("valid_until")
    nullableZonedDateTimeAtInstantAdapter.toJson(writer, value_.validUntil)
    writer.endObject()
  }
}
