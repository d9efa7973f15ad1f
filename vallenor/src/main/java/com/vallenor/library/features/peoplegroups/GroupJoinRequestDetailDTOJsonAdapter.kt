/*
 * Converts group join requests between JSON objects and GroupJoinRequestDetailDTO with Moshi.
 * fromJson matches each key against options and reads its value with that field's adapter. It then
 * builds the DTO with the ordinary constructor, or with a defaults constructor cached in
 * constructorRef when avatar_color was absent. toJson writes the same five keys in a fixed order.
 * The three name fields must be present and non-null, and avatar_image may be null or missing.
 */
package com.vallenor.library.features.peoplegroups

import com.vallenor.library.repository.moshi.HexColor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GroupJoinRequestDetailDTOJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GroupJoinRequestDetailDTO>() {
    /**
     * selectName gives the index of the matched name here (0 to 4), or -1 for an unknown key, and
     * the when in fromJson switches on that index.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("group_name", "first_name",
        "last_name", "avatar_image", "avatar_color")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "groupName")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "avatar")

    /**
     * The JSON form of avatar_color is whatever the Int adapter registered with the HexColor
     * qualifier reads and writes.
     */
    private val intAtHexColorAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        setOf(HexColor()), "avatarColor")

    /**
     * If two threads find this null at once, each looks up the same constructor and the later
     * write wins, which changes nothing.
     */
    @Volatile
    private var constructorRef: Constructor<GroupJoinRequestDetailDTO>? = null

    override fun fromJson(reader: JsonReader): GroupJoinRequestDetailDTO {
        var groupName: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var avatar: String? = null
        var avatarColor: Int?
        var mask0: Int = -1
        reader.beginObject()
        avatarColor = 0x0000
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    groupName = stringAdapter.fromJson(reader)
                    if (groupName == null) {
                        // An explicit JSON null fails here at once. An absent key only fails after
                        // endObject, through missingProperty.
                        throw Util.unexpectedNull("groupName", "group_name", reader)
                    }
                }
                1 -> {
                    firstName = stringAdapter.fromJson(reader)
                    if (firstName == null) {
                        throw Util.unexpectedNull("firstName", "first_name", reader)
                    }
                }
                2 -> {
                    lastName = stringAdapter.fromJson(reader)
                    if (lastName == null) {
                        throw Util.unexpectedNull("lastName", "last_name", reader)
                    }
                }
                3 -> {
                    avatar = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    avatarColor = intAtHexColorAdapter.fromJson(reader)
                    if (avatarColor == null) {
                        throw Util.unexpectedNull("avatarColor", "avatar_color", reader)
                    }
                    // $mask is inverted
                    mask0 = mask0 and 0x10.inv()
                }
            }
        }
        reader.endObject()
        // avatar_color was read, so the parsed value goes straight to the ordinary constructor.
        if (mask0 == -17) {
            return GroupJoinRequestDetailDTO(groupName
                    ?: throw Util.missingProperty("groupName", "group_name", reader), firstName
                    ?: throw Util.missingProperty("firstName", "first_name", reader), lastName
                    ?: throw Util.missingProperty("lastName", "last_name", reader), avatar,
                avatarColor!!)
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            // The constructor is looked up from the four strings, two ints and the marker type. At
            // the call, mask0 still has bit 0x10 set, which tells it to use the declared default
            // for avatarColor instead of the 0 passed in.
            if (localConstructor == null) {
                localConstructor = GroupJoinRequestDetailDTO::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }

            // Call the synthetic constructor so that missing properties get their default values.
            return localConstructor.newInstance(
                groupName ?: throw Util.missingProperty("groupName", "group_name", reader),
                firstName ?: throw Util.missingProperty("firstName", "first_name", reader),
                lastName ?: throw Util.missingProperty("lastName", "last_name", reader),
                avatar,
                avatarColor,
                mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: GroupJoinRequestDetailDTO?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("group_name")
        stringAdapter.toJson(writer, value_.groupName)
        writer.name("first_name")
        stringAdapter.toJson(writer, value_.firstName)
        writer.name("last_name")
        stringAdapter.toJson(writer, value_.lastName)
        // The avatar_image key is written even when avatar is null.
        writer.name("avatar_image")
        nullableStringAdapter.toJson(writer, value_.avatar)
        writer.name("avatar_color")
        intAtHexColorAdapter.toJson(writer, value_.avatarColor)
        writer.endObject()
    }

    /**
     * The capacity of 47 is the exact length: 21 characters for "GeneratedJsonAdapter(", 25 for
     * the type name and 1 for ")".
     */
    override fun toString(): String = buildString(47) {
            append("GeneratedJsonAdapter(").append("GroupJoinRequestDetailDTO").append(')')
        }
}
