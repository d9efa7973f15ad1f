/*
 * Reads and writes the response wrapper AppsChatsGetChatInfoResponseDTO, whose data key holds one
 * chat object and whose error key holds a string. Both values are nullable, so fromJson does not
 * throw for a missing or null key. It passes the nested chat object to the AppsChatsChatDTO
 * adapter obtained from moshi and calls the constructor directly. toJson writes data and then
 * error.
 */
package com.vallenor.library.features.common.chats

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AppsChatsGetChatInfoResponseDTOJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppsChatsGetChatInfoResponseDTO>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data", "error")

    /**
     * Delegates to whatever adapter moshi holds for AppsChatsChatDTO, so the rules for the nested
     * chat, such as required chat_id, come from that adapter.
     */
    private val nullableAppsChatsChatDTOAdapter: JsonAdapter<AppsChatsChatDTO?> =
        moshi.adapter(AppsChatsChatDTO::class.java, emptySet(), "data")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "error")

    override fun fromJson(reader: JsonReader): AppsChatsGetChatInfoResponseDTO {
        var data: AppsChatsChatDTO? = null
        var error: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key outside data and error gives -1 and its value is skipped.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A missing key leaves data null, the same result as an explicit JSON null.
                    data = nullableAppsChatsChatDTOAdapter.fromJson(reader)
                }
                1 -> {
                    error = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        return AppsChatsGetChatInfoResponseDTO(
            data = data,
            error = error
        )
    }

    override fun toJson(writer: JsonWriter, value_: AppsChatsGetChatInfoResponseDTO?) {
        // Null is refused; wrapping with nullSafe() is needed to write a null wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both keys are always written, even when their values are null.
        writer.beginObject()
        writer.name("data")
        nullableAppsChatsChatDTOAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }

    /**
     * 53 is the length of GeneratedJsonAdapter(AppsChatsGetChatInfoResponseDTO), counted as 21 +
     * 31 + 1 characters.
     */
    override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(").append("AppsChatsGetChatInfoResponseDTO").append(')')
    }
}
