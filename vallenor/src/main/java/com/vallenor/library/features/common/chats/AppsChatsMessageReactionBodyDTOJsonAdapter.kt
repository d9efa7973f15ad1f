/*
 * Converts between JSON and AppsChatsMessageReactionBodyDTO, an object whose single key, data,
 * holds one reaction. fromJson reads data through the reaction adapter obtained from Moshi, skips
 * any other key, and requires data to be present and non-null. toJson writes the reaction back
 * under the same key.
 */
package com.vallenor.library.features.common.chats

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION", "unused")
class AppsChatsMessageReactionBodyDTOJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppsChatsMessageReactionBodyDTO>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data")

  private val appsChatsMessageReactionDTOAdapter: JsonAdapter<AppsChatsMessageReactionDTO> =
      moshi.adapter<AppsChatsMessageReactionDTO>(AppsChatsMessageReactionDTO::class.java,
      emptySet(), "data")

  override fun fromJson(reader: JsonReader): AppsChatsMessageReactionBodyDTO {
    var data_: AppsChatsMessageReactionDTO? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null value throws at once; if data appears twice, the later value wins.
        0 -> {
          // data
          data_ = appsChatsMessageReactionDTOAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("data_", "data", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reached only after the object closes, so an absent data key is reported as missing rather
    // than as null.
    return AppsChatsMessageReactionBodyDTO(
        data = data_ ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  /**
   * A null body is rejected here; callers writing nullable bodies wrap this adapter in nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: AppsChatsMessageReactionBodyDTO?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    appsChatsMessageReactionDTOAdapter.toJson(writer, value_.data)
    writer.endObject()
  }

  override fun toString(): String = buildString {
    append("GeneratedJsonAdapter(").append("AppsChatsMessageReactionBodyDTO").append(')')
  }
}
