/*
 * Converts between JSON objects and GroupEventDetailsDTO through Moshi. action and values are
 * required and come from a GroupEventAction adapter and a String-to-String map adapter. action_by
 * and action_to are optional and share one nullable GroupEventActionByDTO adapter, so each person
 * object is handled by that adapter's own rules.
 */
package com.vallenor.library.features.peoplegroups

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GroupEventDetailsDTOJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GroupEventDetailsDTO>() {
  private val options: JsonReader.Options = JsonReader.Options.of("action", "values", "action_by",
      "action_to")

  private val groupEventActionAdapter: JsonAdapter<GroupEventAction> =
      moshi.adapter(GroupEventAction::class.java, emptySet(), "action")

  /**
   * The key is built with Types as Map<String, String>; Kotlin nullability of the values does not
   * appear in the Java type, so the map adapter's own null handling applies.
   */
  private val mapOfStringStringAdapter: JsonAdapter<Map<String, String?>> = moshi.adapter(
      Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
      emptySet(), "values")

  /**
   * This one instance serves both action_by and action_to, because the two keys have the same
   * type.
   */
  private val nullableGroupEventActionByDTOAdapter: JsonAdapter<GroupEventActionByDTO?> =
      moshi.adapter(GroupEventActionByDTO::class.java, emptySet(), "actionBy")

  override fun fromJson(reader: JsonReader): GroupEventDetailsDTO {
    var action: GroupEventAction? = null
    var values: Map<String, String?>? = null
    var actionBy: GroupEventActionByDTO? = null
    var actionTo: GroupEventActionByDTO? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // How an unknown action value is handled depends on the GroupEventAction adapter Moshi
          // supplies.
          action = groupEventActionAdapter.fromJson(reader)
          if (action == null) {
            throw Util.unexpectedNull("action", "action", reader)
          }
        }
        1 -> {
          values = mapOfStringStringAdapter.fromJson(reader)
          if (values == null) {
            throw Util.unexpectedNull("values", "values", reader)
          }
        }
        // An explicit null or a missing key leaves either person field null.
        2 -> actionBy = nullableGroupEventActionByDTOAdapter.fromJson(reader)
        3 -> actionTo = nullableGroupEventActionByDTOAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // action and values must be present; the two person fields pass through as read.
    return GroupEventDetailsDTO(
        action = action ?: throw Util.missingProperty("action", "action", reader),
        values = values ?: throw Util.missingProperty("values", "values", reader),
        actionBy = actionBy,
        actionTo = actionTo
    )
  }

  override fun toJson(writer: JsonWriter, value: GroupEventDetailsDTO?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("action")
    groupEventActionAdapter.toJson(writer, value.action)

    writer.name("values")
    mapOfStringStringAdapter.toJson(writer, value.values)

    // Both person fields are written by the same adapter, so the nested objects keep the same key
    // names on output.
    writer.name("action_by")
    nullableGroupEventActionByDTOAdapter.toJson(writer, value.actionBy)

    writer.name("action_to")
    nullableGroupEventActionByDTOAdapter.toJson(writer, value.actionTo)

    writer.endObject()
  }

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("GroupEventDetailsDTO").append(')') }
}
