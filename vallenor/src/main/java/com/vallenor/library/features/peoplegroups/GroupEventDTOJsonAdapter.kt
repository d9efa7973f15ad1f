/*
 * Converts between JSON objects and GroupEventDTO through Moshi. Each key found by options is
 * decoded by a delegate: a String adapter for the ids, the GroupEventDetailsDTO adapter from the
 * same Moshi instance for details, and ZonedDate-qualified Date adapters for the timestamps.
 * Absent or null required fields raise errors that name both the Kotlin property and the JSON key.
 */
package com.vallenor.library.features.peoplegroups

import com.vallenor.library.repository.moshi.ZonedDate
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class GroupEventDTOJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GroupEventDTO>() {
  /**
   * Index positions here must match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "group_id", "details",
      "created_at", "updated_at")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val groupEventDetailsDTOAdapter: JsonAdapter<GroupEventDetailsDTO> =
      moshi.adapter(GroupEventDetailsDTO::class.java, emptySet(), "details")

  /**
   * Both timestamp adapters use the ZonedDate qualifier, so the date format comes from the adapter
   * registered for it; they differ only in whether the declared type allows null.
   */
  private val dateAtZonedDateAdapter: JsonAdapter<Date> =
      moshi.adapter(Date::class.java, setOf(ZonedDate()), "createdAt")

  private val nullableDateAtZonedDateAdapter: JsonAdapter<Date?> =
      moshi.adapter(Date::class.java, setOf(ZonedDate()), "updatedAt")

  override fun fromJson(reader: JsonReader): GroupEventDTO {
    var id: String? = null
    var groupId: String? = null
    var details: GroupEventDetailsDTO? = null
    var createdAt: Date? = null
    var updatedAt: Date? = null
    reader.beginObject()
    // If a key appears twice, the later value overwrites the earlier one, and keys not in options
    // are skipped.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = stringAdapter.fromJson(reader)
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        1 -> {
          groupId = stringAdapter.fromJson(reader)
          if (groupId == null) {
            throw Util.unexpectedNull("groupId", "group_id", reader)
          }
        }
        2 -> {
          // Nested parsing goes to the details adapter, and any exception it throws propagates out
          // of this call unchanged.
          details = groupEventDetailsDTOAdapter.fromJson(reader)
          if (details == null) {
            throw Util.unexpectedNull("details", "details", reader)
          }
        }
        3 -> {
          createdAt = dateAtZonedDateAdapter.fromJson(reader)
          if (createdAt == null) {
            throw Util.unexpectedNull("createdAt", "created_at", reader)
          }
        }
        // updated_at may be explicit null or absent, and both leave updatedAt null.
        4 -> updatedAt = nullableDateAtZonedDateAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // Only absence reaches these checks, because an explicit null for a required key has already
    // thrown unexpectedNull inside the loop.
    return GroupEventDTO(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        groupId = groupId ?: throw Util.missingProperty("groupId", "group_id", reader),
        details = details ?: throw Util.missingProperty("details", "details", reader),
        createdAt = createdAt ?: throw Util.missingProperty("createdAt", "created_at", reader),
        updatedAt = updatedAt
    )
  }

  override fun toJson(writer: JsonWriter, value: GroupEventDTO?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)

    writer.name("group_id")
    stringAdapter.toJson(writer, value.groupId)

    writer.name("details")
    groupEventDetailsDTOAdapter.toJson(writer, value.details)

    writer.name("created_at")
    dateAtZonedDateAdapter.toJson(writer, value.createdAt)

    // A null updatedAt goes out as a JSON null, subject to the writer's serializeNulls setting.
    writer.name("updated_at")
    nullableDateAtZonedDateAdapter.toJson(writer, value.updatedAt)

    writer.endObject()
  }

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("GroupEventDTO").append(')') }
}
