/*
 * Reads and writes AppsChatsDeleteEventDTO as a JSON object with the two string keys chat_id and
 * id. fromJson collects both values through one shared string adapter and then calls the
 * constructor directly, since neither value is optional. toJson writes both keys back in the same
 * order.
 */
package com.vallenor.library.features.common.chats

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AppsChatsDeleteEventDTOJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppsChatsDeleteEventDTO>() {
    /**
     * Index 0 maps to chat_id and index 1 to id in the when below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("chat_id", "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "chatId")

    override fun fromJson(reader: JsonReader): AppsChatsDeleteEventDTO {
        var chatId: String? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped, and a repeated key keeps its last value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A null value throws at once; a key that never appears throws missingProperty
                    // when the DTO is built.
                    chatId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chatId",
                        "chat_id", reader)
                }
                1 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                }
            }
        }
        reader.endObject()
        return AppsChatsDeleteEventDTO(
            chatId = chatId ?: throw Util.missingProperty("chatId", "chat_id", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AppsChatsDeleteEventDTO?) {
        // Null is refused; callers that may pass null must wrap the adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("chat_id")
        stringAdapter.toJson(writer, value_.chatId)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.endObject()
    }

    /**
     * 45 is the length of GeneratedJsonAdapter(AppsChatsDeleteEventDTO), counted as 21 + 23 + 1
     * characters.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("AppsChatsDeleteEventDTO").append(')')
    }
}
