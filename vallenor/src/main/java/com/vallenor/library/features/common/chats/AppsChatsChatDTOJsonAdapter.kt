/*
 * Converts chat objects between JSON and AppsChatsChatDTO with Moshi, mapping snake_case keys such
 * as chat_id to the DTO's properties. fromJson matches each key against the options table and
 * hands its value to a per-type delegate adapter. It also records in a bit mask which keys with
 * defaults were seen, then builds the DTO either directly or through a reflectively found
 * constructor that fills in those defaults. toJson writes the seven keys in one fixed order
 * through the same delegates, and the cached constructor is the only state kept between calls.
 */
package com.vallenor.library.features.common.chats

import com.vallenor.library.repository.moshi.InstantWithMicro
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.time.ZonedDateTime

class AppsChatsChatDTOJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppsChatsChatDTO>() {
    /**
     * Key order here fixes the indexes selectName returns, 0 for chat_id through 6 for
     * unread_message_count, and the when branches in fromJson depend on that numbering.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("chat_id", "chat_name",
        "chat_type", "avatar_image", "last_message", "last_message_read_at",
        "unread_message_count")

    /**
     * One adapter serves both chat_id and chat_name; the last argument only labels the lookup, and
     * a null result is turned into an error by the callers.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "type")

    private val nullableAppsChatsMessageDTOAdapter: JsonAdapter<AppsChatsMessageDTO?> =
        moshi.adapter(AppsChatsMessageDTO::class.java, emptySet(), "lastMessage")

    /**
     * The InstantWithMicro qualifier makes Moshi pick the ZonedDateTime adapter registered for
     * that annotation, and creating this class fails if moshi has none.
     */
    private val nullableZonedDateTimeAtInstantWithMicroAdapter: JsonAdapter<ZonedDateTime?> =
        moshi.adapter(ZonedDateTime::class.java,
        setOf(InstantWithMicro()), "lastMessageReadAt")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "unreadMessageCount")

    @Volatile
    private var constructorRef: Constructor<AppsChatsChatDTO>? = null

    override fun fromJson(reader: JsonReader): AppsChatsChatDTO {
        var id: String? = null
        var name: String? = null
        var type: String? = null
        var avatarImage: String? = null
        var lastMessage: AppsChatsMessageDTO? = null
        var lastMessageReadAt: ZonedDateTime? = null
        // Starts at 0 only as a placeholder: when the key is absent its bit in mask0 stays set,
        // and the constructor's declared default is used instead.
        var unreadMessageCount: Int? = 0
        // Every bit starts set; branches 3 to 6 clear bits 3 to 6 as avatar_image, last_message,
        // last_message_read_at and unread_message_count are read, so a bit still set marks a key
        // that was absent.
        var mask0: Int? = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key gives -1 and its value is skipped, while a repeated key overwrites
            // the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws here, while a key that never appears is caught
                    // after the loop by missingProperty.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "chat_id",
                        reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "chat_name", reader)
                }
                2 -> {
                    type = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    avatarImage = nullableStringAdapter.fromJson(reader)
                    // $mask = $mask and (1 shl 3).inv()
                    mask0 = mask0!! and 0xfffffff7.toInt()
                }
                4 -> {
                    lastMessage = nullableAppsChatsMessageDTOAdapter.fromJson(reader)
                    // $mask = $mask and (1 shl 4).inv()
                    mask0 = mask0!! and 0xffffffef.toInt()
                }
                5 -> {
                    lastMessageReadAt =
                        nullableZonedDateTimeAtInstantWithMicroAdapter.fromJson(reader)
                    // $mask = $mask and (1 shl 5).inv()
                    mask0 = mask0!! and 0xffffffdf.toInt()
                }
                6 -> {
                    unreadMessageCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "unreadMessageCount", "unread_message_count", reader)

                    // $mask = $mask and (1 shl 6).inv()
                    mask0 = mask0!! and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffff87 is -1 with bits 3 to 6 cleared, which is reached only when all four keys with
        // defaults appeared. For example, an object without avatar_image ends with mask0 =
        // 0xffffff8f, fails this test and takes the reflective path.
        if (mask0 == 0xffffff87.toInt()) {
            // All defaulted parameters were present -> call the constructor directly
            return AppsChatsChatDTO(
                id = id ?: throw Util.missingProperty("id", "chat_id", reader),
                name = name ?: throw Util.missingProperty("name", "chat_name", reader),
                type = type,
                avatarImage = avatarImage,
                lastMessage = lastMessage,
                lastMessageReadAt = lastMessageReadAt,
                unreadMessageCount = unreadMessageCount!!
            )
        } else {
            // Reflectively invoke constructor (incl. DefaultConstructorMarker)
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AppsChatsChatDTO> =
                this.constructorRef ?: AppsChatsChatDTO::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    AppsChatsMessageDTO::class.java, ZonedDateTime::class.java,
                    Int::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            // mask0 tells the constructor which arguments to replace with their declared defaults,
            // and the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "chat_id", reader),
                name ?: throw Util.missingProperty("name", "chat_name", reader),
                type,
                avatarImage,
                lastMessage,
                lastMessageReadAt,
                unreadMessageCount,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AppsChatsChatDTO?) {
        // Null is refused rather than written; wrapping this adapter with nullSafe() handles null
        // before this method is reached.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All seven keys are written every time, in the same order as options; null values go
        // through the nullable adapters, and whether they appear in the output is up to the
        // writer.
        writer.beginObject()
        writer.name("chat_id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("chat_name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("chat_type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("avatar_image")
        nullableStringAdapter.toJson(writer, value_.avatarImage)
        writer.name("last_message")
        nullableAppsChatsMessageDTOAdapter.toJson(writer, value_.lastMessage)
        writer.name("last_message_read_at")
        nullableZonedDateTimeAtInstantWithMicroAdapter.toJson(writer, value_.lastMessageReadAt)
        writer.name("unread_message_count")
        intAdapter.toJson(writer, value_.unreadMessageCount)
        writer.endObject()
    }

    /**
     * 38 is the exact length of GeneratedJsonAdapter(AppsChatsChatDTO), counted as 21 + 16 + 1
     * characters.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("AppsChatsChatDTO").append(')')
    }
}
