/*
 * Converts GetGroupDetailsResponseDTO to and from a JSON object with the keys data, error and
 * message. fromJson walks the object's names, hands each known value to a nested adapter and skips
 * anything else. Absent keys therefore stay null, and a repeated key keeps its last value. toJson
 * writes the three names in a fixed order.
 */
package com.vallenor.library.features.peoplegroups

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GetGroupDetailsResponseDTOJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetGroupDetailsResponseDTO>() {

    private val options: JsonReader.Options = JsonReader.Options.of("data", "error", "message")
    /**
     * Resolved once when the adapter is built and reused for every read and write of the data
     * field.
     */
    private val nullableGroupDTOAdapter: JsonAdapter<GroupDTO?> = moshi.adapter(GroupDTO::class.java, emptySet(), "data")
    /**
     * One String adapter serves both error and message.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "error")

    override fun fromJson(reader: JsonReader): GetGroupDetailsResponseDTO {
        var data: GroupDTO? = null
        var error: String? = null
        var message: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 without consuming an unknown
            // name, which is why the -1 branch skips the name before the value.
            when (reader.selectName(options)) {
                0 -> data = nullableGroupDTOAdapter.fromJson(reader)
                1 -> error = nullableStringAdapter.fromJson(reader)
                2 -> message = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return GetGroupDetailsResponseDTO(data, error, message)
    }

    override fun toJson(writer: JsonWriter, value_: GetGroupDetailsResponseDTO?) {
        if (value_ == null) {
            // Null input is refused; callers writing a nullable response must wrap this adapter
            // with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        nullableGroupDTOAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }

    /**
     * The capacity of 48 is exactly the label's length: 21 + 26 + 1 characters.
     */
    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("GetGroupDetailsResponseDTO").append(')')
    }
}
