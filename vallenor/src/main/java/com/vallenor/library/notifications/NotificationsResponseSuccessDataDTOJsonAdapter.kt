/*
 * Converts NotificationsResponseSuccessDataDTO to and from a JSON object holding a single required
 * string under message, ignoring any other keys when reading.
 */
package com.vallenor.library.notifications

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NotificationsResponseSuccessDataDTOJsonAdapter(moshi: Moshi) : JsonAdapter<com.vallenor.library.notifications.NotificationsResponseSuccessDataDTO>() {
  private val options: JsonReader.Options = JsonReader.Options.of("message")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  override fun toString(): String = buildString(57) {
      append("GeneratedJsonAdapter(").append("NotificationsResponseSuccessDataDTO").append(')') }

  override fun fromJson(reader: JsonReader):
      com.vallenor.library.notifications.NotificationsResponseSuccessDataDTO {
    // Stays null until a message key is read, so its absence is detected after the loop.
    var message: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A present but null message fails here with an unexpected-null error naming both the
          // property and the JSON key.
          message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
              "message", reader)
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object without a message key, such as {}, fails here with a missing-property error
    // instead of building a DTO.
    return com.vallenor.library.notifications.NotificationsResponseSuccessDataDTO(
        message = message ?: throw Util.missingProperty("message", "message", reader)
    )
  }

  override fun toJson(writer: JsonWriter,
      value_: com.vallenor.library.notifications.NotificationsResponseSuccessDataDTO?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    // message is non-null by type, so the non-null string adapter writes it directly.
    stringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
