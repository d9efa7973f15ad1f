/*
 * Converts NotificationsSubscriptionsDetailResponseDTO to and from a JSON object with the keys
 * data, error and message. All three are nullable, so reading never fails because a key is missing
 * or null. Each absent key stays null, and the constructor is called directly without a mask. The
 * data value is delegated to whatever adapter Moshi supplies for NotificationsSubscriptionItemDTO.
 */
package com.vallenor.library.notifications

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NotificationsSubscriptionsDetailResponseDTOJsonAdapter(
  moshi: Moshi
) : JsonAdapter<NotificationsSubscriptionsDetailResponseDTO>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data", "error", "message")

  private val nullableNotificationsSubscriptionItemDTOAdapter:
      JsonAdapter<NotificationsSubscriptionItemDTO?> =
      moshi.adapter(NotificationsSubscriptionItemDTO::class.java, emptySet(), "data")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "error")

  /**
   * The capacity 65 matches the length of the final text: 21 characters of prefix, 43 of class
   * name and the closing parenthesis.
   */
  override fun toString(): String = buildString(65) {
      append("GeneratedJsonAdapter(").append("NotificationsSubscriptionsDetailResponseDTO").append(')')
    }

  override fun fromJson(reader: JsonReader): NotificationsSubscriptionsDetailResponseDTO {
    var data: NotificationsSubscriptionItemDTO? = null
    var error: String? = null
    var message: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value, so the last occurrence wins.
        0 -> data = nullableNotificationsSubscriptionItemDTOAdapter.fromJson(reader)
        1 -> error = nullableStringAdapter.fromJson(reader)
        2 -> message = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Names outside the three options return -1, and both the name and its whole value are
          // skipped.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return NotificationsSubscriptionsDetailResponseDTO(
      data = data,
      error = error,
      message = message
    )
  }

  override fun toJson(writer: JsonWriter, value_: NotificationsSubscriptionsDetailResponseDTO?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Output order is always data, error, message, whatever order the input used.
    writer.beginObject()
    writer.name("data")
    nullableNotificationsSubscriptionItemDTOAdapter.toJson(writer, value_.data)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
