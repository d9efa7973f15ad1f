/*
 * Converts a livestream feed between JSON and LivestreamFeedResponseDTO using Moshi. fromJson
 * reads the keys orgId, count, updated and livestreams into locals, handing each value to a
 * per-type adapter built once from the Moshi instance. It then builds the DTO with its plain
 * constructor, or, when livestreams was absent, with a defaults constructor found by reflection
 * and cached in constructorRef. toJson writes the same four keys in a fixed order, and the JSON
 * key orgId maps to the churchId property.
 */
package com.vallenor.library.features.livestream

import com.vallenor.library.repository.moshi.ISOInstantWithMicro
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.time.ZonedDateTime
import java.lang.reflect.Constructor

class LivestreamFeedResponseDTOJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LivestreamFeedResponseDTO>() {
    /**
     * The order of these names fixes the indices that selectName returns in fromJson, so
     * reordering them would break the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("orgId", "count",
            "updated", "livestreams")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "churchId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "count")

    /**
     * The ISOInstantWithMicro qualifier makes Moshi pick the adapter registered for that
     * annotation rather than a plain ZonedDateTime adapter.
     */
    private val zonedDateTimeAtISOInstantWithMicroAdapter: JsonAdapter<ZonedDateTime> =
            moshi.adapter(ZonedDateTime::class.java,
            setOf(ISOInstantWithMicro()), "updated")

    private val nullableListOfLiveStreamDTOAdapter: JsonAdapter<List<LiveStreamDTO>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            LiveStreamDTO::class.java), emptySet(), "livestreams")

    /**
     * Looked up on first use of the defaults constructor and reused afterwards; volatile so other
     * threads see the stored reference.
     */
    @Volatile
    private var constructorRef: Constructor<LivestreamFeedResponseDTO>? = null

    override fun fromJson(reader: JsonReader): LivestreamFeedResponseDTO {
        var churchId: String? = null
        var count: Int? = null
        var updated: ZonedDateTime? = null
        var livestreams: List<LiveStreamDTO>? = null
        // Each cleared bit marks a property read from JSON; bit 3 (value 8) is livestreams, the
        // fourth constructor parameter.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for a required field throws at once, naming both the property
                    // and its JSON key.
                    churchId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("churchId",
                            "orgId", reader)
                }
                1 -> {
                    count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count",
                            "count", reader)
                }
                2 -> {
                    updated = zonedDateTimeAtISOInstantWithMicroAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("updated", "updated", reader)
                }
                3 -> {
                    // Unlike the other fields, an explicit JSON null is accepted here and still
                    // counts as present.
                    livestreams = nullableListOfLiveStreamDTOAdapter.fromJson(reader)
                    // Mark "livestreams" as present so its default is not applied.
                    mask0 = mask0 and 0x00000008.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, including any nested object or array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with only bit 3 cleared is -9, meaning livestreams was read, so the plain constructor
        // is enough; a missing required field still throws below.
        if (mask0 == -9) {
            @Suppress("UNCHECKED_CAST")
            return LivestreamFeedResponseDTO(
                    churchId ?: throw Util.missingProperty("churchId", "orgId", reader),
                    count ?: throw Util.missingProperty("count", "count", reader),
                    updated ?: throw Util.missingProperty("updated", "updated", reader),
                    livestreams
            )
        } else {
            // Use the synthetic defaults constructor so missing optional properties get their defaults.
            val localConstructor: Constructor<LivestreamFeedResponseDTO> = this.constructorRef
                    ?: LivestreamFeedResponseDTO::class.java.getDeclaredConstructor(
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            ZonedDateTime::class.java,
                            List::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            // The mask tells the defaults constructor which parameters to replace with their
            // declared defaults, and the trailing null fills the marker parameter.
            @Suppress("CAST_NEVER_SUCCEEDS")
            return localConstructor.newInstance(
                    churchId ?: throw Util.missingProperty("churchId", "orgId", reader),
                    count ?: throw Util.missingProperty("count", "count", reader),
                    updated ?: throw Util.missingProperty("updated", "updated", reader),
                    livestreams,
                    mask0,
                    null
            ) as LivestreamFeedResponseDTO
        }
    }

    /**
     * The JsonAdapter signature types value_ as nullable, so a null is rejected explicitly instead
     * of writing a partial object.
     */
    override fun toJson(writer: JsonWriter, value_: LivestreamFeedResponseDTO?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("orgId")
        stringAdapter.toJson(writer, value_.churchId)
        writer.name("count")
        intAdapter.toJson(writer, value_.count)
        writer.name("updated")
        zonedDateTimeAtISOInstantWithMicroAdapter.toJson(writer, value_.updated)
        writer.name("livestreams")
        nullableListOfLiveStreamDTOAdapter.toJson(writer, value_.livestreams)
        writer.endObject()
    }

    /**
     * The capacity 47 equals the length of the resulting string, 21 + 25 + 1 characters.
     */
    override fun toString(): String =
            buildString(47) {
                append("GeneratedJsonAdapter(").append("LivestreamFeedResponseDTO").append(')')
            }
}
