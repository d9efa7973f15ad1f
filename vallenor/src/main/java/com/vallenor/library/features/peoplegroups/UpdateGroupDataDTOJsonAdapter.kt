/*
 * Converts UpdateGroupDataDTO to and from a JSON object with snake_case keys, handing each field
 * to a nullable adapter taken from the Moshi instance at construction. fromJson records in a bit
 * mask which of the first four keys appeared. It then builds the object with the plain
 * constructor, or by reflection with the Kotlin default-argument constructor so that absent fields
 * keep their declared defaults. toJson writes all five keys in a fixed order.
 */
package com.vallenor.library.features.peoplegroups

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class UpdateGroupDataDTOJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateGroupDataDTO>() {
  /**
   * The index selectName returns follows this order and must match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "description",
      "group_access", "meeting", "avatar_image")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val nullableGroupAccessAdapter: JsonAdapter<GroupAccess?> =
      moshi.adapter(GroupAccess::class.java, emptySet(), "groupAccess")

  private val nullableGroupMeetingDTOAdapter: JsonAdapter<GroupMeetingDTO?> =
      moshi.adapter(GroupMeetingDTO::class.java, emptySet(), "meeting")

  /**
   * Volatile so that a constructor found by one thread is seen by others; a race at worst repeats
   * the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<UpdateGroupDataDTO>? = null

  override fun fromJson(reader: JsonReader): UpdateGroupDataDTO {
    var name: String? = null
    var description: String? = null
    var groupAccess: GroupAccess? = null
    var meeting: GroupMeetingDTO? = null
    var avatarImage: String? = null
    // Starts with every bit set. Each of name, description, group_access and meeting clears its
    // own bit, even when its value is an explicit null, so that null replaces the default.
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
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          groupAccess = nullableGroupAccessAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          meeting = nullableGroupMeetingDTOAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
        // avatar_image clears no bit, so its presence never changes which constructor is used.
        4 -> {
          avatarImage = nullableStringAdapter.fromJson(reader)
        }
      }
    }
    reader.endObject()
    // Equal only when all four tracked keys were read. Example: JSON holding just "name" leaves
    // mask0 at 0xfffffffe, so the bits for description, groupAccess and meeting stay set and the
    // reflective path lets those three take their defaults.
    if (mask0 == 0xfffffff0.toInt()) {
      return UpdateGroupDataDTO(name, description, groupAccess, meeting, avatarImage)
    } else {
      // Looked up once and cached; the trailing null passed below fills the marker parameter.
      val localConstructor: Constructor<UpdateGroupDataDTO> = this.constructorRef ?:
          UpdateGroupDataDTO::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, GroupAccess::class.java, GroupMeetingDTO::class.java,
          String::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      return localConstructor.newInstance(name, description, groupAccess, meeting, avatarImage,
          mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: UpdateGroupDataDTO?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("group_access")
    nullableGroupAccessAdapter.toJson(writer, value_.groupAccess)
    writer.name("meeting")
    nullableGroupMeetingDTOAdapter.toJson(writer, value_.meeting)
    writer.name("avatar_image")
    nullableStringAdapter.toJson(writer, value_.avatarImage)
    writer.endObject()
  }

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter").append('(').append("UpdateGroupDataDTO").append(')')  }
}
