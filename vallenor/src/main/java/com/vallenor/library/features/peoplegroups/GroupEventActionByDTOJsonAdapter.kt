/*
 * Converts between JSON objects and GroupEventActionByDTO through Moshi. fromJson matches each key
 * to an index in options and hands its value to a per-type delegate adapter. It builds an Int bit
 * mask that records whether avatar_color was present. The mask chooses between the plain
 * constructor and a reflective call that lets the class fill in its own default for avatarColor.
 * toJson writes all six fields back under the same JSON names.
 */
package com.vallenor.library.features.peoplegroups

import com.vallenor.library.repository.moshi.HexColor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GroupEventActionByDTOJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GroupEventActionByDTO>() {
  /**
   * The order of these names sets the index selectName returns, so the when branches in fromJson
   * depend on it and must change with it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("first_name", "last_name",
      "people_user_id", "thub_user_id", "avatar_image", "avatar_color")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "firstName")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "tHubUserId")

  /**
   * The HexColor qualifier sends avatar_color through whichever Int adapter Moshi has registered
   * for that annotation, so that adapter alone decides the JSON form of the colour.
   */
  private val intAtHexColorAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      setOf(HexColor()), "avatarColor")

  @Volatile
  private var constructorRef: Constructor<GroupEventActionByDTO>? = null

  override fun fromJson(reader: JsonReader): GroupEventActionByDTO {
    var firstName: String? = null
    var lastName: String? = null
    var peopleUserId: String? = null
    var tHubUserId: String? = null
    var avatar: String? = null
    // Starts at 0 only as a placeholder: if avatar_color never appears, bit 5 of mask0 stays set
    // and the constructor's own default replaces this value.
    var avatarColor: Int? = 0
    // A set bit means the constructor should use its default for that parameter; starting from -1
    // marks every parameter as defaulted until it is read.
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
          firstName = stringAdapter.fromJson(reader)
          if (firstName == null) {
            throw Util.unexpectedNull("firstName", "first_name", reader)
          }
        }
        1 -> {
          lastName = stringAdapter.fromJson(reader)
          if (lastName == null) {
            throw Util.unexpectedNull("lastName", "last_name", reader)
          }
        }
        2 -> {
          peopleUserId = stringAdapter.fromJson(reader)
          if (peopleUserId == null) {
            throw Util.unexpectedNull("peopleUserId", "people_user_id", reader)
          }
        }
        // These two keys accept explicit null and stay null when absent, and no mask bit tracks
        // them.
        3 -> tHubUserId = nullableStringAdapter.fromJson(reader)
        4 -> avatar = nullableStringAdapter.fromJson(reader)
        5 -> {
          avatarColor = intAtHexColorAdapter.fromJson(reader)
          if (avatarColor == null) {
            throw Util.unexpectedNull("avatarColor", "avatar_color", reader)
          }
          // For example, -1 with 0x20 cleared is 0xffffffdf, the value checked after the loop.
          mask0 = mask0 and 0x20.inv()
        }
      }
    }
    reader.endObject()

    // The mask matches only when avatar_color was read. In that case every argument is known and
    // the plain constructor runs; the `!!` on avatarColor cannot fail because the bit is cleared
    // only after the null check.
    if (mask0 == 0xffffffdf.toInt()) {
      // All parameters with defaults are non-null, we can call the constructor
      if (firstName == null) {
        throw Util.missingProperty("firstName", "first_name", reader)
      } else if (lastName == null) {
        throw Util.missingProperty("lastName", "last_name", reader)
      } else if (peopleUserId == null) {
        throw Util.missingProperty("peopleUserId", "people_user_id", reader)
      }
      return GroupEventActionByDTO(
        firstName = firstName,
        lastName = lastName,
        peopleUserId = peopleUserId,
        tHubUserId = tHubUserId,
        avatar = avatar,
        avatarColor = avatarColor!!,
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      var localConstructor = constructorRef
      if (localConstructor == null) {
        // The signature has the five String parameters, the Int for avatarColor, the Int mask and
        // the marker. It must match the class's defaults constructor, or the lookup throws
        // NoSuchMethodException.
        localConstructor =
            GroupEventActionByDTO::class.java.getDeclaredConstructor(
              String::class.java,
              String::class.java,
              String::class.java,
              String::class.java,
              String::class.java,
              Int::class.javaPrimitiveType,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER
            )
        this.constructorRef = localConstructor
      }
      val localConstructorRef: Constructor<GroupEventActionByDTO> = localConstructor
      // Required fields are still checked on this path, so a missing first_name raises
      // missingProperty and never reaches the constructor.
      val firstNameLocal = firstName ?: throw Util.missingProperty("firstName", "first_name",
          reader)
      val lastNameLocal = lastName ?: throw Util.missingProperty("lastName", "last_name", reader)
      val peopleUserIdLocal = peopleUserId ?: throw Util.missingProperty("peopleUserId",
          "people_user_id", reader)
      // mask0 reaches the constructor with bit 5 set, so it applies the declared default for
      // avatarColor and ignores the placeholder 0.
      return localConstructorRef.newInstance(
        firstNameLocal, // 0
        lastNameLocal, // 1
        peopleUserIdLocal, // 2
        tHubUserId, // 3
        avatar, // 4
        avatarColor, // 5
        mask0, // 6
        /*DefaultConstructorMarker*/null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: GroupEventActionByDTO?) {
    // This adapter does not accept a null value at the top level; callers that need nulls must
    // wrap it with nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("first_name")
    stringAdapter.toJson(writer, value.firstName)

    writer.name("last_name")
    stringAdapter.toJson(writer, value.lastName)

    writer.name("people_user_id")
    stringAdapter.toJson(writer, value.peopleUserId)

    // A null tHubUserId or avatar is written through nullValue, and the writer's serializeNulls
    // setting decides whether the name and the null are kept.
    writer.name("thub_user_id")
    nullableStringAdapter.toJson(writer, value.tHubUserId)

    writer.name("avatar_image")
    nullableStringAdapter.toJson(writer, value.avatar)

    writer.name("avatar_color")
    intAtHexColorAdapter.toJson(writer, value.avatarColor)

    writer.endObject()
  }

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("GroupEventActionByDTO").append(')') }
}
