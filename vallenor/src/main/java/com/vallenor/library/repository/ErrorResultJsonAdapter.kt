/*
 * Reads and writes ErrorResult with Moshi as a JSON object with a required string "cause" and an
 * optional, nullable "message". fromJson skips unknown keys and tracks in a bit mask whether
 * "message" was seen. When it was seen, ErrorResult is built directly. Otherwise it goes through
 * the defaults constructor, found by reflection once and then cached. toJson writes both keys in a
 * fixed order.
 */
package com.vallenor.library.repository

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

@Suppress("unused")
class ErrorResultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ErrorResult>() {
    /**
     * selectName returns the index in this list: 0 for "cause", 1 for "message" and -1 for
     * anything else.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cause", "message")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "cause")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "message")

    /**
     * Looked up on first need only. Volatile publishes it to other threads, and a race merely
     * repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ErrorResult>? =
        null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ErrorResult").append(')')
    }

    override fun fromJson(reader: JsonReader): ErrorResult {
        var cause: String? = null
        var message: String? = null
        // All bits set means every defaulted parameter is missing. Clearing bit 1 (mask
        // 0xfffffffd) records that message was given, even as JSON null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null for cause throws here. A missing cause throws
                    // missingProperty when the object is built.
                    cause = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cause",
                            "cause", reader)
                }
                1 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // When message was read, the mask equals 0xfffffffd and the read value, possibly null, is
        // passed directly. Otherwise the constructor applies message's declared default.
        return if (mask0 == 0xfffffffd.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            ErrorResult(
                cause = cause ?: throw Util.missingProperty("cause", "cause", reader),
                message = message
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("DEPRECATION")
            val localConstructor: Constructor<ErrorResult> =
                this.constructorRef ?: ErrorResult::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            localConstructor.newInstance(
                cause ?: throw Util.missingProperty("cause", "cause", reader),
                message,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ErrorResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cause")
        stringAdapter.toJson(writer, value_.cause)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
