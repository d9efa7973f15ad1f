package com.vallenor.library.repository.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type
import org.json.JSONObject

/**
 * A JSON adapter used with the [AsString] annotation on data class fields. In the JSON such a field holds its
 * value as an encoded JSON string, which is decoded with the field's original adapter; when writing, the value
 * is encoded back into a string. The factory below returns this decorator when [AsString] is the only
 * annotation on the type.
 */
class AsStringAdapter<T>(
    private val originAdapter: JsonAdapter<T>,
    private val stringAdapter: JsonAdapter<String>
) : JsonAdapter<T>() {

    companion object {
        var FACTORY: JsonAdapter.Factory = object : JsonAdapter.Factory {
            override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
                val delegateAnnotations = Types.nextAnnotations(annotations, AsString::class.java)
                // Null means AsString is absent; a non-empty remainder means other qualifiers are
                // present, and this factory declines both cases.
                return if (delegateAnnotations == null || delegateAnnotations.isNotEmpty()) {
                    null
                } else {
                    // The next adapter is looked up with the remaining annotations so the field's
                    // own adapter decodes the inner string.
                    AsStringAdapter<Any?>(
                        originAdapter = moshi.nextAdapter<Any?>(this, type, delegateAnnotations),
                        stringAdapter = moshi.nextAdapter(this, String::class.java, Util.NO_ANNOTATIONS)
                    )
                }
            }
        }
    }

    override fun fromJson(reader: JsonReader): T? {
        // A JSON null here yields a null string, which is returned as a null value.
        val value = stringAdapter.fromJson(reader) ?: return null
        return originAdapter.fromJson(value)
    }

    override fun toJson(writer: JsonWriter, value: T?) {
        // Only object-shaped values are supported; a list or primitive from toJsonValue makes this
        // cast throw ClassCastException.
        if (value == null) {
            writer.nullValue()
            return
        }
        val map = originAdapter.toJsonValue(value) as Map<*, *>
        val json = JSONObject(map).toString()
        stringAdapter.toJson(writer, json)
    }
}
