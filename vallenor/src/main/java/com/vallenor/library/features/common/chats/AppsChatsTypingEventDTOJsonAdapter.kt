/*
 * Converts typing events to and from JSON objects with Moshi. The constructor fetches one delegate
 * adapter per field type from the given Moshi instance. Both fromJson and toJson send each field
 * through those delegates. Parsing matches key names against a fixed options list, and each name's
 * position picks the local variable that gets filled, so the list order and the when branches must
 * stay in step.
 */
package com.vallenor.library.features.common.chats

import com.vallenor.library.repository.moshi.InstantWithMicro
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.time.ZonedDateTime

class AppsChatsTypingEventDTOJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppsChatsTypingEventDTO>() {
    /**
     * selectName returns 0 to 3 for these names in this order, and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("chat_id", "user_id", "timestamp",
        "startedTyping")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "chatId")

    /**
     * Carries the InstantWithMicro qualifier, so Moshi supplies whichever adapter is registered
     * for that annotation. This is the only delegate whose null result is kept.
     */
    private val nullableZonedDateTimeAtInstantWithMicroAdapter: JsonAdapter<ZonedDateTime> =
        moshi.adapter(ZonedDateTime::class.java,
            setOf(InstantWithMicro()), "timestamp")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "typing")

    override fun fromJson(reader: JsonReader): AppsChatsTypingEventDTO {
        var chatId: String? = null
        var peopleUserId: String? = null
        var timestamp: ZonedDateTime? = null
        var typing: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> chatId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("chatId", "chat_id", reader)
                1 -> peopleUserId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("peopleUserId", "user_id", reader)
                // A JSON null here leaves timestamp null without error, unlike the three other
                // fields.
                2 -> timestamp = nullableZonedDateTimeAtInstantWithMicroAdapter.fromJson(reader)
                3 -> typing = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("typing", "startedTyping", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A required field that is still null here never appeared in the object, so
        // missingProperty is thrown. An explicit JSON null was already rejected by unexpectedNull
        // while reading.
        return AppsChatsTypingEventDTO(
            chatId = chatId ?: throw Util.missingProperty("chatId", "chat_id", reader),
            peopleUserId = peopleUserId ?: throw Util.missingProperty("peopleUserId", "user_id",
                reader),
            timestamp = timestamp,
            typing = typing ?: throw Util.missingProperty("typing", "startedTyping", reader)
        )
    }

    /**
     * Writes all four keys in the same order as the options list. A null value_ is refused rather
     * than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: AppsChatsTypingEventDTO?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("chat_id")
        stringAdapter.toJson(writer, value_.chatId)
        writer.name("user_id")
        stringAdapter.toJson(writer, value_.peopleUserId)
        writer.name("timestamp")
        nullableZonedDateTimeAtInstantWithMicroAdapter.toJson(writer, value_.timestamp)
        writer.name("startedTyping")
        booleanAdapter.toJson(writer, value_.typing)
        writer.endObject()
    }

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("AppsChatsTypingEventDTO").append(')') }
}
