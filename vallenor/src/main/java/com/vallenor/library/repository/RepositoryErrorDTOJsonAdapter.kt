/*
 * Converts RepositoryErrorDTO to and from JSON with Moshi, reading the "reason" and "message" keys
 * and skipping any other key. fromJson matches each name against the options table by index and
 * keeps values in locals. It builds the DTO only after the object ends, so a null or missing
 * reason fails with a JsonDataException that carries the reader's path.
 */
package com.vallenor.library.repository

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RepositoryErrorDTOJsonAdapter(
        moshi: Moshi
) : JsonAdapter<RepositoryErrorDTO>() {

    /**
     * Order matters: selectName returns 0 for "reason" and 1 for "message", which the when
     * branches in fromJson rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("reason",
            "message")

    /**
     * The last argument only names the property in error messages; one adapter rejects null, the
     * other allows it.
     */
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter<String>(String::class.java, emptySet(), "reason")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet(), "message")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("RepositoryErrorDTO").append(')')
    }

    override fun fromJson(reader: JsonReader): RepositoryErrorDTO {
        var reason: String? = null
        var message: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for reason is rejected at once; if the key repeats, the last
                    // value wins.
                    reason = stringAdapter.fromJson(reader)
                    if (reason == null) {
                        throw Util.unexpectedNull("reason", "reason", reader)
                    }
                }
                1 -> message = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reached when the key never appeared, for example {"message":"x"}.
        return RepositoryErrorDTO(
                reason = reason ?: throw Util.missingProperty("reason", "reason", reader),
                message = message
        )
    }

    override fun toJson(writer: JsonWriter, value_: RepositoryErrorDTO?) {
        if (value_ == null) {
            // Unlike a missing message, a null DTO is refused here; wrapping the adapter with
            // nullSafe() is how nulls get written.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("reason")
        stringAdapter.toJson(writer, value_.reason)

        writer.name("message")
        // A null message is written as JSON null or dropped with its name, depending on the
        // writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.message)

        writer.endObject()
    }
}
