/*
 * Reads and writes UpdateGroupRequestDTO as a JSON object whose single required "data" key is
 * handled by the UpdateGroupDataDTO adapter; any other key is skipped.
 */
package com.vallenor.library.features.peoplegroups

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class UpdateGroupRequestDTOJsonAdapter(moshi: Moshi) :
    JsonAdapter<UpdateGroupRequestDTO>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data")

  private val updateGroupDataDTOAdapter: JsonAdapter<UpdateGroupDataDTO> =
      moshi.adapter(UpdateGroupDataDTO::class.java, emptySet(), "data")

  override fun fromJson(reader: JsonReader): UpdateGroupRequestDTO {
    var data: UpdateGroupDataDTO? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null for "data" fails here at once, with an error naming the property
        // and the reader's path.
        0 -> data = updateGroupDataDTOAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
            "data", reader)
      }
    }
    reader.endObject()
    // data is still null here only when the key never appeared, which raises a missing-property
    // error instead.
    return UpdateGroupRequestDTO(data = data ?: throw
        Util.missingProperty("data_", "data", reader))
  }

  override fun toJson(writer: JsonWriter, value_: UpdateGroupRequestDTO?) {
    // Refuses null input; callers that want null written must wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    updateGroupDataDTOAdapter.toJson(writer, value_.data)
    writer.endObject()
  }

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter").append('(').append("UpdateGroupRequestDTO").append(')')
      }
}
