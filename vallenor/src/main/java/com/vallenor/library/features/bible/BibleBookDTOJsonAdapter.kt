/*
 * Converts BibleBookDTO to and from JSON whose keys are snake_case. Reading matches each key
 * against a fixed options table and collects six values, all of which must be present and
 * non-null. Writing emits the same six keys in a fixed order.
 */
package com.vallenor.library.features.bible

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class BibleBookDTOJsonAdapter(moshi: Moshi) : JsonAdapter<BibleBookDTO>() {
    /**
     * Key positions here are the indexes handled in fromJson, so reordering this list changes
     * which property each key fills.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("dam_id", "book_id", "book_name", "book_order", "number_of_chapters", "chapters")
    /**
     * A single String adapter serves all four text fields, and the field name passed here only
     * labels lookup errors.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "damId")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "order")
    override fun fromJson(reader: JsonReader): BibleBookDTO {
        reader.beginObject()
        var damId: String? = null
        var id: String? = null
        var name: String? = null
        var order: Int? = null
        var numberOfChapters: Int? = null
        var chapters: String? = null
        // If a key appears twice, the later value overwrites the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws at once, and the message names both the property
                // and its JSON key; for example, "book_order": null fails on order.
                0 -> damId = stringAdapter.fromJson(reader) ?: throw Util
                    .unexpectedNull("damId", "dam_id", reader)
                1 -> id = stringAdapter.fromJson(reader) ?: throw Util
                    .unexpectedNull("id", "book_id", reader)
                2 -> name = stringAdapter.fromJson(reader) ?: throw Util
                    .unexpectedNull("name", "book_name", reader)
                3 -> order = intAdapter.fromJson(reader) ?: throw Util
                    .unexpectedNull("order", "book_order", reader)
                4 -> numberOfChapters = intAdapter.fromJson(reader) ?: throw Util
                    .unexpectedNull("numberOfChapters", "number_of_chapters", reader)
                5 -> chapters = stringAdapter.fromJson(reader) ?: throw Util
                    .unexpectedNull("chapters", "chapters", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checked only after the whole object is read, so any one of the six keys being absent
        // throws a missing-property error naming it.
        return BibleBookDTO(damId ?: throw Util
            .missingProperty("damId", "dam_id", reader),
            id ?: throw Util.missingProperty("id", "book_id", reader),
            name ?: throw Util.missingProperty("name", "book_name", reader),
            order ?: throw Util.missingProperty("order", "book_order", reader),
            numberOfChapters ?: throw Util
                .missingProperty("numberOfChapters", "number_of_chapters", reader),
            chapters ?: throw Util.missingProperty("chapters", "chapters", reader))
    }

    /**
     * Writing a null value throws, and callers that need nulls must wrap the adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: BibleBookDTO?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("dam_id")
        stringAdapter.toJson(writer, value_.damId)
        writer.name("book_id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("book_name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("book_order")
        intAdapter.toJson(writer, value_.order)
        writer.name("number_of_chapters")
        intAdapter.toJson(writer, value_.numberOfChapters)
        writer.name("chapters")
        stringAdapter.toJson(writer, value_.chapters)
        writer.endObject()
    }

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(")
        append("BibleBookDTO")
        append(')')
    }
}
