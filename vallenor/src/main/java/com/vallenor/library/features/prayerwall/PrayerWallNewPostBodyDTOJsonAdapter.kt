/*
 * Moshi adapter that maps PrayerWallNewPostBodyDTO to a JSON object whose keys orgId, title,
 * author and body hold the properties id, name, type and body. fromJson accepts the keys in any
 * order and skips unknown ones. It throws when orgId, title or body is null or absent, while
 * author may be missing or null. toJson writes the four keys in a fixed order.
 */
package com.vallenor.library.features.prayerwall

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PrayerWallNewPostBodyDTOJsonAdapter(moshi: Moshi) : JsonAdapter<PrayerWallNewPostBodyDTO>() {
    override fun toString(): String {
        return "GeneratedJsonAdapter(PrayerWallNewPostBodyDTO)"
    }

    /**
     * selectName returns the index in this list, so 0 is orgId, 1 title, 2 author and 3 body;
     * changing the order here breaks the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("orgId", "title", "author", "body")

    /**
     * This one adapter reads and writes orgId, title and body.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
	    emptySet(),
        "id")
    /**
     * Used only for author, so a JSON null there becomes a null type.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
	    emptySet(),
        "type")

    override fun fromJson(reader: JsonReader): PrayerWallNewPostBodyDTO {
        reader.beginObject()
        var id: String? = null
        var name: String? = null
        var type: String? = null
        var body: String? = null
        // If a key appears twice, the later value replaces the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
					id = stringAdapter.fromJson(reader)
				    // A JSON null for orgId is rejected here, and the error names both the
				    // property and its JSON key.
				    if (id == null) {
						throw Util.unexpectedNull("id",
                "orgId",
                reader)
                    }
                }
                1 -> {
					name = stringAdapter.fromJson(reader)
				    if (name == null) {
						throw Util.unexpectedNull("name",
                "title",
                reader)
                    }
                }
                // No null check, so author may be null or absent, e.g.
                // {"orgId":"7","title":"T","body":"B"} yields type = null.
                2 -> type = nullableStringAdapter.fromJson(reader)
                3 -> {
					body = stringAdapter.fromJson(reader)
				    if (body == null) {
						throw Util.unexpectedNull("body",
                "body",
                reader)
                    }
                }
                -1 -> {
					// Unknown name, skip it.
				    reader.skipName()
                    // skipValue discards a nested object or array whole, so unknown keys of any
                    // shape are passed over.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // These checks catch keys that never appeared, since explicit nulls were already rejected
        // inside the loop.
        if (id == null) {
		    throw Util.missingProperty("id", "orgId", reader)
        }
        if (name == null) {
		    throw Util.missingProperty("name", "title", reader)
        }
        if (body == null) {
		    throw Util.missingProperty("body", "body", reader)
        }

        return PrayerWallNewPostBodyDTO(id, name, type, body)
    }

    override fun toJson(writer: JsonWriter, value_: PrayerWallNewPostBodyDTO?) {
        // A top-level null is rejected; writing one needs the adapter wrapped with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
		writer.beginObject()

        writer.name("orgId")
        stringAdapter.toJson(writer, value_.id)

        writer.name("title")
        stringAdapter.toJson(writer, value_.name)

        // When type is null the nullable adapter writes a JSON null, and the writer then drops the
        // "author" key unless serializeNulls is enabled.
        writer.name("author")
        nullableStringAdapter.toJson(writer, value_.type)

        writer.name("body")
        stringAdapter.toJson(writer, value_.body)

        writer.endObject()}

}
