/*
 * Reads and writes AppsChatsGetChatsResponseDTO, a wrapper whose data key holds a list of chat
 * objects and whose error key holds a string. fromJson fills each nullable value from its
 * delegate, skips unknown keys and never throws for a missing key. Each list element is parsed by
 * moshi's AppsChatsChatDTO adapter, so a bad element fails the whole response. toJson writes data
 * and then error.
 */
package com.vallenor.library.features.common.chats

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AppsChatsGetChatsResponseDTOJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppsChatsGetChatsResponseDTO>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data", "error")

    /**
     * The parameterized List<AppsChatsChatDTO> type makes moshi return a list adapter that reads
     * each element with the chat adapter; an empty JSON array gives an empty list, while null or a
     * missing key gives null.
     */
    private val nullableListOfAppsChatsChatDTOAdapter: JsonAdapter<List<AppsChatsChatDTO>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, AppsChatsChatDTO::class.java),
        emptySet(), "data")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "error")

    override fun fromJson(reader: JsonReader): AppsChatsGetChatsResponseDTO {
        var data: List<AppsChatsChatDTO>? = null
        var error: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 is data and 1 is error; -1 means an unknown key whose value is skipped.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A repeated data key replaces the earlier list rather than merging with it.
                    data = nullableListOfAppsChatsChatDTOAdapter.fromJson(reader)
                }
                1 -> {
                    error = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        return AppsChatsGetChatsResponseDTO(
            data = data,
            error = error
        )
    }

    override fun toJson(writer: JsonWriter, value_: AppsChatsGetChatsResponseDTO?) {
        // Null is refused; wrapping with nullSafe() is needed to write a null wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both keys are always written in the order data, error.
        writer.beginObject()
        writer.name("data")
        nullableListOfAppsChatsChatDTOAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }

    /**
     * 50 is the length of GeneratedJsonAdapter(AppsChatsGetChatsResponseDTO), counted as 21 + 28 +
     * 1 characters.
     */
    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("AppsChatsGetChatsResponseDTO").append(')')
    }
}
