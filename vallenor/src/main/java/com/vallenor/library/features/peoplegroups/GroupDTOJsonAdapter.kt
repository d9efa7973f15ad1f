/*
 * Converts between JSON objects and GroupDTO with Moshi, mapping snake_case keys to constructor
 * arguments through one child adapter per value type. fromJson reads keys in any order into local
 * variables and tracks which defaultable fields appeared in a bit mask. That mask chooses between
 * the plain constructor and a cached reflective constructor that applies Kotlin defaults. toJson
 * writes all twelve keys in a fixed order.
 */
package com.vallenor.library.features.peoplegroups

import com.vallenor.library.repository.moshi.HexColor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GroupDTOJsonAdapter(moshi: Moshi) : JsonAdapter<GroupDTO>() {
    /**
     * selectName returns a key's index in this list, and those indexes are the case numbers in
     * fromJson, so the order here must not change.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "description",
        "show_in_app", "group_access", "status", "group_chat", "meeting", "member_count",
        "avatar_image", "avatar_color", "members")

    /**
     * Shared by id, name and description, which must all be non-null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    /**
     * Shared by show_in_app and group_chat.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "showInApp")

    private val nullableGroupAccessAdapter: JsonAdapter<GroupAccess?> =
        moshi.adapter(GroupAccess::class.java, emptySet(), "groupAccess")

    private val nullableGroupStatusAdapter: JsonAdapter<GroupStatus?> =
        moshi.adapter(GroupStatus::class.java, emptySet(), "status")

    private val nullableGroupMeetingDTOAdapter: JsonAdapter<GroupMeetingDTO?> =
        moshi.adapter(GroupMeetingDTO::class.java, emptySet(), "meeting")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "memberCount")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "avatarImage")

    /**
     * The HexColor qualifier makes Moshi supply the adapter registered for that annotation, and
     * avatar_color is converted the same way in both directions.
     */
    private val intAtHexColorAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, setOf(HexColor()), "avatarColor")

    private val listOfGroupsMemberDTOAdapter: JsonAdapter<List<GroupsMemberDTO>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, GroupsMemberDTO::class.java),
            emptySet(), "members")

    /**
     * Caches the reflective default-argument constructor after the first lookup; if two threads
     * race, each looks it up once and one result is kept.
     */
    @Volatile
    private var constructorRef: Constructor<GroupDTO>? = null

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("GroupDTO").append(')')
    }

    override fun fromJson(reader: JsonReader): GroupDTO {
        var id: String? = null
        var name: String? = null
        var description: String? = null
        var showInApp: Boolean? = null
        var groupAccess: GroupAccess? = null
        var status: GroupStatus? = null
        var groupChat: Boolean? = null
        var meeting: GroupMeetingDTO? = null
        var memberCount: Int? = null
        var avatarImage: String? = null
        // Starts at 0 rather than null so the primitive int argument can still be filled when
        // avatar_color is absent; the mask then makes the constructor use the declared default.
        var avatarColor: Int? = 0
        var members: List<GroupsMemberDTO>? = null
        // All bits start set, and each bit means "use the default" for the constructor parameter
        // at that position; reading a defaultable key clears its bit.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values are skipped, and a repeated known key keeps
                    // its last value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a required field fails at once; a key that is absent fails
                    // only after the whole object is read.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                }
                2 -> {
                    description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "description", "description", reader)
                }
                3 -> {
                    showInApp = nullableBooleanAdapter.fromJson(reader)
                }
                4 -> {
                    groupAccess = nullableGroupAccessAdapter.fromJson(reader)
                    // Clears bit 4 (0x10), the position of groupAccess among the constructor
                    // parameters.
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    status = nullableGroupStatusAdapter.fromJson(reader)
                    // Clears bit 5 (0x20) for status.
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    groupChat = nullableBooleanAdapter.fromJson(reader)
                }
                7 -> {
                    meeting = nullableGroupMeetingDTOAdapter.fromJson(reader)
                }
                8 -> {
                    memberCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "memberCount", "member_count", reader)
                }
                9 -> {
                    avatarImage = nullableStringAdapter.fromJson(reader)
                }
                10 -> {
                    avatarColor = intAtHexColorAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "avatarColor", "avatar_color", reader)
                    // Clears bit 10 (0x400) for avatarColor.
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    members = listOfGroupsMemberDTOAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "members", "members", reader)
                }
            }
        }
        reader.endObject()
        // The mask equals 0xfffffbcf only when bits 4, 5 and 10 are all cleared, that is, when
        // group_access, status and avatar_color were all present. Then no default is needed and
        // the constructor is called directly. Nullable fields without a mask bit are left null
        // when their keys are missing.
        if (mask0 == 0xfffffbcf.toInt()) {
            return GroupDTO(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                description = description ?: throw Util.missingProperty("description",
                    "description", reader),
                showInApp = showInApp,
                groupAccess = groupAccess,
                status = status,
                groupChat = groupChat,
                meeting = meeting,
                memberCount = memberCount ?: throw Util.missingProperty("memberCount",
                    "member_count", reader),
                avatarImage = avatarImage,
                avatarColor = avatarColor!!,
                members = members ?: throw Util.missingProperty("members", "members", reader)
            )
        } else {
            // Example: with group_access and status present but no avatar_color, the mask is
            // 0xffffffcf, so this branch passes it with bit 10 still set. The looked-up signature
            // is the twelve parameters, then an int mask, then the marker type, and newInstance
            // passes null for the marker.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: GroupDTO::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Boolean::class.javaObjectType, GroupAccess::class.java, GroupStatus::class.java, Boolean::class.javaObjectType, GroupMeetingDTO::class.java, Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                description ?: throw Util.missingProperty("description", "description",
                    reader),
                showInApp,
                groupAccess,
                status,
                groupChat,
                meeting,
                memberCount ?: throw Util.missingProperty("memberCount", "member_count", reader),
                avatarImage,
                avatarColor,
                members ?: throw Util.missingProperty("members", "members", reader),
                mask0,
                null
            )
        }
    }

    /**
     * Non-null fields are written through their adapters. Whether null-valued fields appear in the
     * output follows the writer's null setting.
     */
    override fun toJson(writer: JsonWriter, value_: GroupDTO?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("show_in_app")
        nullableBooleanAdapter.toJson(writer, value_.showInApp)
        writer.name("group_access")
        nullableGroupAccessAdapter.toJson(writer, value_.groupAccess)
        writer.name("status")
        nullableGroupStatusAdapter.toJson(writer, value_.status)
        writer.name("group_chat")
        nullableBooleanAdapter.toJson(writer, value_.groupChat)
        writer.name("meeting")
        nullableGroupMeetingDTOAdapter.toJson(writer, value_.meeting)
        writer.name("member_count")
        intAdapter.toJson(writer, value_.memberCount)
        writer.name("avatar_image")
        nullableStringAdapter.toJson(writer, value_.avatarImage)
        writer.name("avatar_color")
        intAtHexColorAdapter.toJson(writer, value_.avatarColor)
        writer.name("members")
        listOfGroupsMemberDTOAdapter.toJson(writer, value_.members)
        writer.endObject()
    }

}
