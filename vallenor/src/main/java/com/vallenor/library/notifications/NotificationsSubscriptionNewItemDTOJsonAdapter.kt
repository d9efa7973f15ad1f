/*
 * Converts NotificationsSubscriptionNewItemDTO to and from a JSON object with the keys channel,
 * valid_from and valid_until. Reading fills local variables key by key and requires channel. It
 * also records in a bit mask which date keys appeared. When both appeared, the ordinary
 * constructor is called; otherwise a constructor that takes the mask is found once by reflection
 * and cached. Writing emits all three keys in a fixed order.
 */
package com.vallenor.library.notifications

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.time.ZonedDateTime

import java.lang.reflect.Constructor

class NotificationsSubscriptionNewItemDTOJsonAdapter(
  moshi: Moshi
) : JsonAdapter<NotificationsSubscriptionNewItemDTO>() {
  /**
   * Each name's index here is the number the when branches in fromJson match on, so the two lists
   * must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("channel", "valid_from",
      "valid_until")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "channel")

  private val nullableZonedDateTimeAtInstantAdapter: JsonAdapter<ZonedDateTime?> =
      moshi.adapter(ZonedDateTime::class.java,
      setOf(com.vallenor.library.repository.moshi.Instant()), "validFrom")

  /**
   * Caches the reflectively found constructor; volatile so that a lookup done by one thread is
   * seen by the others.
   */
  @Volatile
  private var constructorRef: Constructor<NotificationsSubscriptionNewItemDTO>? = null

  override fun toString(): String = buildString(57) {
      append("GeneratedJsonAdapter(").append("NotificationsSubscriptionNewItemDTO").append(')')
    }

  override fun fromJson(reader: JsonReader): NotificationsSubscriptionNewItemDTO {
    var channel: String? = null
    var validFrom: ZonedDateTime? = null
    var validUntil: ZonedDateTime? = null
    // Starts with every bit set; bit 1 is cleared when valid_from is read and bit 2 when
    // valid_until is read, even if the value read is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails here, while an absent channel key is only caught after the
          // object closes.
          channel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channel", "channel",
              reader)
        }
        1 -> {
          validFrom = nullableZonedDateTimeAtInstantAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          validUntil = nullableZonedDateTimeAtInstantAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff9 is -1 with bits 1 and 2 cleared, meaning both date keys were present. If only
    // valid_from is given, the mask stays 0xfffffffd, so the reflective path runs and validUntil
    // takes its declared default.
    if (mask0 == 0xfffffff9.toInt()) {
      return NotificationsSubscriptionNewItemDTO(
        channel = channel ?: throw Util.missingProperty("channel", "channel", reader),
        validFrom = validFrom,
        validUntil = validUntil
      )
    }
    val localConstructor: Constructor<NotificationsSubscriptionNewItemDTO> =
        this.constructorRef ?: NotificationsSubscriptionNewItemDTO::class.java.getDeclaredConstructor(String::class.java, ZonedDateTime::class.java, ZonedDateTime::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
        }
    return localConstructor.newInstance(
      channel ?: throw Util.missingProperty("channel", "channel", reader),
      validFrom,
      validUntil,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: NotificationsSubscriptionNewItemDTO?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("channel")
    stringAdapter.toJson(writer, value_.channel)
    writer.name("valid_from")
    nullableZonedDateTimeAtInstantAdapter.toJson(writer, value_.validFrom)
    writer.name("valid_until")
    nullableZonedDateTimeAtInstantAdapter.toJson(writer, value_.validUntil)
    writer.endObject()
  }
}
