/*
 * Reads and writes GroupMeetingDTO as a JSON object with three required string keys: day, time and
 * frequency. fromJson skips unknown keys and fills a local for each known one. It checks for
 * absent keys only after the object is closed, then calls the constructor. toJson writes the three
 * keys in the same order.
 */
package com.vallenor.library.features.peoplegroups

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GroupMeetingDTOJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GroupMeetingDTO>() {
    /**
     * The order here fixes the indexes 0, 1 and 2 that the when below matches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("day", "time", "frequency")

    /**
     * This one String adapter reads and writes all three fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "day")

    override fun fromJson(reader: JsonReader): GroupMeetingDTO {
        var day: String? = null
        var time: String? = null
        var frequency: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A repeated key overwrites the earlier value, so the last occurrence wins.
                    day = stringAdapter.fromJson(reader)
                    if (day == null) {
                        // An explicit JSON null fails here immediately, while a key that is
                        // missing entirely fails later, at construction.
                        throw Util.unexpectedNull("day", "day", reader)
                    }
                }
                1 -> {
                    time = stringAdapter.fromJson(reader)
                    if (time == null) {
                        throw Util.unexpectedNull("time", "time", reader)
                    }
                }
                2 -> {
                    frequency = stringAdapter.fromJson(reader)
                    if (frequency == null) {
                        throw Util.unexpectedNull("frequency", "frequency", reader)
                    }
                }
            }
        }
        reader.endObject()
        // The elvis checks run left to right, so when several keys are missing, the error names
        // day first, then time, then frequency.
        return GroupMeetingDTO(day ?: throw Util.missingProperty("day", "day", reader),
            time ?: throw Util.missingProperty("time", "time", reader), frequency ?:
            throw Util.missingProperty("frequency", "frequency", reader))
    }

    override fun toJson(writer: JsonWriter, value_: GroupMeetingDTO?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("day")
        stringAdapter.toJson(writer, value_.day)
        writer.name("time")
        stringAdapter.toJson(writer, value_.time)
        writer.name("frequency")
        stringAdapter.toJson(writer, value_.frequency)
        writer.endObject()
    }

    /**
     * Capacity 37 is exactly 21 + 15 + 1 characters for the resulting text.
     */
    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("GroupMeetingDTO").append(')')
        }
}
