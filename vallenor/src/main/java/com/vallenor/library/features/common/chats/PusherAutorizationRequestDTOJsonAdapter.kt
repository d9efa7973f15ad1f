/*
 * Converts a PusherAutorizationRequestDTO to and from a JSON object with two string fields,
 * channel_name and socket_id, and uses one String adapter for both. fromJson accepts the keys in
 * any order and holds them in local nullable variables. It builds the DTO only after endObject, so
 * both keys must be present and neither may be JSON null. toJson always writes channel_name first,
 * then socket_id.
 */
package com.vallenor.library.features.common.chats

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PusherAutorizationRequestDTOJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PusherAutorizationRequestDTO>() {
  /**
   * selectName returns the position of a key in this list: 0 for channel_name, 1 for socket_id and
   * -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("channel_name",
      "socket_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "channel_name")

  override fun fromJson(reader: JsonReader): PusherAutorizationRequestDTO {
    reader.beginObject()
    var channel_name: String? = null
    var socket_id: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If a key appears twice, the later value replaces the earlier one. An explicit JSON null
        // throws at once instead of being stored.
        0 -> {
          channel_name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "channel_name", "channel_name", reader)
        }
        1 -> {
          socket_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("socket_id",
              "socket_id", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared is still null here and raises a missing-property error that names
    // the field.
    return PusherAutorizationRequestDTO(
        channel_name = channel_name ?: throw Util.missingProperty("channel_name", "channel_name",
            reader),
        socket_id = socket_id ?: throw Util.missingProperty("socket_id", "socket_id", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PusherAutorizationRequestDTO?) {
    // A null DTO is rejected, so callers that need null output must wrap the adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("channel_name")
    stringAdapter.toJson(writer, value_.channel_name)
    writer.name("socket_id")
    stringAdapter.toJson(writer, value_.socket_id)
    writer.endObject()
  }

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("PusherAutorizationRequestDTO").append(')') }
}
