/*
 * Converts GetGroupEventsResponseDTO to and from a JSON object whose data key holds an array of
 * GroupEventDTO and whose error and message keys hold strings. Reading keeps whichever of the
 * three keys are present, leaves the rest null, and discards unknown keys together with their
 * values. Writing always emits data, error and message in that order.
 */
package com.vallenor.library.features.peoplegroups

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class GetGroupEventsResponseDTOJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetGroupEventsResponseDTO>() {

    private val options: JsonReader.Options = JsonReader.Options.of("data", "error", "message")
    /**
     * Built from the parameterized type List<GroupEventDTO>, so the list elements are read and
     * written through Moshi's adapter for GroupEventDTO.
     */
    private val nullableListOfGroupEventDTOAdapter: JsonAdapter<List<GroupEventDTO>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, GroupEventDTO::class.java),
            emptySet(),
            "data"
        )
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "error")

    override fun fromJson(reader: JsonReader): GetGroupEventsResponseDTO {
        var data: List<GroupEventDTO>? = null
        var error: String? = null
        var message: String? = null

        // beginObject and the matching endObject require the top-level value to be a JSON object;
        // any other shape throws.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Index 0 is data, 1 is error and 2 is message, matching the order given to
                // options. An unknown key falls to -1 and is skipped along with its value.
                0 -> data = nullableListOfGroupEventDTOAdapter.fromJson(reader)
                1 -> error = nullableStringAdapter.fromJson(reader)
                2 -> message = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return GetGroupEventsResponseDTO(data, error, message)
    }

    override fun toJson(writer: JsonWriter, value_: GetGroupEventsResponseDTO?) {
        // A null response throws instead of writing JSON null; wrap with nullSafe() to get that.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        nullableListOfGroupEventDTOAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }

    /**
     * The capacity of 47 is the label's exact length: 21 + 25 + 1 characters.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("GetGroupEventsResponseDTO").append(')')
    }
}
