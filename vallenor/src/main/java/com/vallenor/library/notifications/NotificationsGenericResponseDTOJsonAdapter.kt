/*
 * Converts NotificationsGenericResponseDTO to and from a JSON object with the keys data, error and
 * message, each optional and nullable. Decoding keeps the last value seen for each key and skips
 * unknown keys. Absent keys pass null straight to the constructor. Encoding always emits all three
 * names.
 */
package com.vallenor.library.notifications

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NotificationsGenericResponseDTOJsonAdapter(moshi: Moshi) : JsonAdapter<com.vallenor.library.notifications.NotificationsGenericResponseDTO>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data", "error", "message")

  /**
   * Delegates the nested data object to whatever adapter Moshi resolves for
   * NotificationsResponseSuccessDataDTO.
   */
  private val nullableNotificationsResponseSuccessDataDTOAdapter:
      JsonAdapter<com.vallenor.library.notifications.NotificationsResponseSuccessDataDTO?> =
      moshi.adapter(com.vallenor.library.notifications.NotificationsResponseSuccessDataDTO::class.java, emptySet(), "data")

  /**
   * One adapter serves both error and message.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "error")

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("NotificationsGenericResponseDTO").append(')') }

  override fun fromJson(reader: JsonReader):
      com.vallenor.library.notifications.NotificationsGenericResponseDTO {
    var data: com.vallenor.library.notifications.NotificationsResponseSuccessDataDTO? = null
    var error: String? = null
    var message: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // There are no null or presence checks here: a missing or null data key leaves data as
        // null.
        0 -> data = nullableNotificationsResponseSuccessDataDTOAdapter.fromJson(reader)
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
    return com.vallenor.library.notifications.NotificationsGenericResponseDTO(data, error,
        message)
  }

  override fun toJson(writer: JsonWriter,
      value_: com.vallenor.library.notifications.NotificationsGenericResponseDTO?) {
    // The whole object must be non-null; its null fields are handed to the nullable adapters
    // rather than skipped here.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    nullableNotificationsResponseSuccessDataDTOAdapter.toJson(writer, value_.data)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
