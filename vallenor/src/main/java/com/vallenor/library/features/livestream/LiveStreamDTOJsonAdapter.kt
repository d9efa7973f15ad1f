/*
 * Converts LiveStreamDTO to and from JSON with Moshi, mapping JSON keys to constructor parameters;
 * three keys carry different names (orgId for churchId, uId for appsChatId, noteLink for
 * notesUrl). fromJson finds each key by its position in options and hands the value to a
 * type-specific adapter built once from the Moshi instance. It records in a bit mask which
 * defaulted parameters appeared. After the object closes, it checks the required values and builds
 * the DTO through either the primary constructor or the default-arguments constructor, which is
 * found by reflection and cached in constructorRef. toJson writes all nineteen keys in the same
 * order as options.
 */
package com.vallenor.library.features.livestream

import com.vallenor.library.repository.moshi.ISODateTimeAsDate
import com.vallenor.library.repository.moshi.ISOInstantWithMicro
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.time.ZonedDateTime
import java.util.Date

class LiveStreamDTOJsonAdapter(
  moshi: Moshi,
) : com.squareup.moshi.JsonAdapter<LiveStreamDTO>() {
  /**
   * selectName returns the index into this list, and the when branches in fromJson rely on those
   * indices. Inserting or reordering a name therefore means renumbering the branches and their
   * mask bits as well.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "source",
      "orgId",
      "id",
      "weekDay",
      "startTime",
      "endTime",
      "created",
      "updated",
      "repeatWeekly",
      "simulated",
      "title",
      "talkJsChatId",
      "externalSrcUrl",
      "videoUrl",
      "enableChat",
      "uId",
      "clearChatHistoryPerSession",
      "chatModeratorIds",
      "noteLink",
  )

  /**
   * Shared by every nullable string key. The trailing name only labels the property in Moshi's
   * diagnostics and plays no part in key matching.
   */
  @OptIn(ExperimentalStdlibApi::class)
  private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "source")

  /**
   * Used for orgId, id and title, which must be non-null; fromJson turns a JSON null for these
   * into an error.
   */
  @OptIn(ExperimentalStdlibApi::class)
  private val stringAdapter: com.squareup.moshi.JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "churchId")

  /**
   * The ISODateTimeAsDate qualifier makes Moshi pick the adapter registered for that annotation
   * instead of a plain Date adapter. Used for startTime and endTime.
   */
  @OptIn(ExperimentalStdlibApi::class)
  private val nullableDateAtISODateTimeAsDateAdapter: com.squareup.moshi.JsonAdapter<Date?> =
      moshi.adapter(Date::class.java,
      setOf(ISODateTimeAsDate()), "startTime")

  /**
   * Qualified by ISOInstantWithMicro, so created and updated go through the adapter registered for
   * that annotation.
   */
  @OptIn(ExperimentalStdlibApi::class)
  private val nullableZonedDateTimeAtISOInstantWithMicroAdapter:
      com.squareup.moshi.JsonAdapter<ZonedDateTime?> =
      moshi.adapter(ZonedDateTime::class.java,
      setOf(ISOInstantWithMicro()), "created")

  /**
   * Shared by the four Boolean keys. fromJson rejects a JSON null for any of them instead of
   * falling back to the default.
   */
  @OptIn(ExperimentalStdlibApi::class)
  private val booleanAdapter: com.squareup.moshi.JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "repeatWeekly")

  /**
   * Built from a parameterized List<String> type so Moshi resolves an element adapter for String.
   */
  @OptIn(ExperimentalStdlibApi::class)
  private val nullableListOfStringAdapter: com.squareup.moshi.JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "chatModeratorIds")

  /**
   * Holds the default-arguments constructor after the first lookup. Two threads making their first
   * call together may each look it up, and either result works.
   */
  @Volatile
  private var constructorRef: Constructor<LiveStreamDTO>? = null

  @OptIn(ExperimentalStdlibApi::class)
  override fun fromJson(reader: JsonReader): LiveStreamDTO {
    // Locals start as null or false. The false values are only placeholders: when a key is absent
    // its mask bit stays set, and the default-arguments constructor then uses the declared default
    // instead of the passed value.
    var source: String? = null
    var churchId: String? = null
    var id: String? = null
    var weekDay: String? = null
    var startTime: Date? = null
    var endTime: Date? = null
    var created: ZonedDateTime? = null
    var updated: ZonedDateTime? = null
    var repeatWeekly: Boolean? = false
    var simulated: Boolean? = false
    var title: String? = null
    var talkJsChatId: String? = null
    var externalSrcUrl: String? = null
    var videoUrl: String? = null
    var enableChat: Boolean? = false
    var appsChatId: String? = null
    var clearChatHistoryPerSession: Boolean? = false
    var chatModeratorIds: List<String>? = null
    var notesUrl: String? = null
    // Each cleared bit marks a defaulted parameter that was read from the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A key that appears twice is read twice, and the later value wins. The required keys orgId,
      // id and title have no mask bit and never change mask0.
      when (reader.selectName(options)) {
        0 -> {
          source = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x1).inv()
        }
        1 -> {
          // A JSON null throws here, and the error names both the Kotlin property and the JSON
          // key. An absent orgId is only caught after the object ends.
          churchId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("churchId", "orgId",
              reader)
        }
        2 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        3 -> {
          weekDay = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x8).inv()
        }
        4 -> {
          startTime = nullableDateAtISODateTimeAsDateAdapter.fromJson(reader)
          mask0 = mask0 and (0x10).inv()
        }
        5 -> {
          endTime = nullableDateAtISODateTimeAsDateAdapter.fromJson(reader)
          mask0 = mask0 and (0x20).inv()
        }
        6 -> {
          created = nullableZonedDateTimeAtISOInstantWithMicroAdapter.fromJson(reader)
          mask0 = mask0 and (0x40).inv()
        }
        7 -> {
          updated = nullableZonedDateTimeAtISOInstantWithMicroAdapter.fromJson(reader)
          mask0 = mask0 and (0x80).inv()
        }
        8 -> {
          // The !! checks further down can't fail, because these Booleans start false and are only
          // ever assigned non-null results.
          repeatWeekly = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("repeatWeekly", "repeatWeekly", reader)
          mask0 = mask0 and (0x100).inv()
        }
        9 -> {
          simulated = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("simulated", "simulated", reader)
          mask0 = mask0 and (0x200).inv()
        }
        10 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
        }
        11 -> {
          talkJsChatId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x800).inv()
        }
        12 -> {
          externalSrcUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x1000).inv()
        }
        13 -> {
          videoUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x2000).inv()
        }
        14 -> {
          enableChat = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("enableChat", "enableChat", reader)
          mask0 = mask0 and (0x4000).inv()
        }
        15 -> {
          appsChatId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x8000).inv()
        }
        16 -> {
          clearChatHistoryPerSession = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("clearChatHistoryPerSession", "clearChatHistoryPerSession",
              reader)
          mask0 = mask0 and (0x10000).inv()
        }
        17 -> {
          chatModeratorIds = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x20000).inv()
        }
        18 -> {
          notesUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x40000).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well as the name leaves the reader at the next key, so the loop
          // stays in step.
          reader.skipValue()
        }
      }
    }
    // Required values are checked only after this point, so an error for a missing key reports the
    // reader's position at the end of the object.
    reader.endObject()
    // All defaulted parameters were present, so the primary constructor can be used.
    return if (mask0 == 0xfff80406.toInt()) {
      // 0xfff80406 keeps only bits 1, 2 and 10 set (the slots of orgId, id and title, which never
      // clear) plus bits 19 to 31, which lie beyond the nineteen parameters. mask0 equals it
      // exactly when all sixteen defaulted keys were read.
      LiveStreamDTO(
        source = source,
        churchId = churchId ?: throw Util.missingProperty("churchId", "orgId", reader),
        id = id ?: throw Util.missingProperty("id", "id", reader),
        weekDay = weekDay,
        startTime = startTime,
        endTime = endTime,
        created = created,
        updated = updated,
        repeatWeekly = repeatWeekly!!,
        simulated = simulated!!,
        title = title ?: throw Util.missingProperty("title", "title", reader),
        talkJsChatId = talkJsChatId,
        externalSrcUrl = externalSrcUrl,
        videoUrl = videoUrl,
        enableChat = enableChat!!,
        appsChatId = appsChatId,
        clearChatHistoryPerSession = clearChatHistoryPerSession!!,
        chatModeratorIds = chatModeratorIds,
        notesUrl = notesUrl
      )
    } else {
      // Reached when any defaulted key was absent. For example, JSON holding only orgId, id and
      // title leaves mask0 at -1, so every defaulted parameter takes its declared default. The
      // lookup signature is the nineteen parameter types followed by an Int mask and the marker
      // type, matching the constructor Kotlin provides for default arguments.
      @Suppress("UNCHECKED_CAST", "RedundantSuppression", "LocalVariableName")
      val localConstructor: Constructor<LiveStreamDTO> = this.constructorRef
          ?: LiveStreamDTO::class.java.getDeclaredConstructor(
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          Date::class.java,
          Date::class.java,
          ZonedDateTime::class.java,
          ZonedDateTime::class.java,
          Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          Boolean::class.javaPrimitiveType,
          String::class.java,
          Boolean::class.javaPrimitiveType,
          List::class.java,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { this.constructorRef = it }
      // mask0 tells the constructor which arguments to replace with defaults, and the trailing
      // null fills the marker parameter. Missing required keys throw before the call is made.
      localConstructor.newInstance(
          source,
          churchId ?: throw Util.missingProperty("churchId", "orgId", reader),
          id ?: throw Util.missingProperty("id", "id", reader),
          weekDay,
          startTime,
          endTime,
          created,
          updated,
          repeatWeekly!!,
          simulated!!,
          title ?: throw Util.missingProperty("title", "title", reader),
          talkJsChatId,
          externalSrcUrl,
          videoUrl,
          enableChat!!,
          appsChatId,
          clearChatHistoryPerSession!!,
          chatModeratorIds,
          notesUrl,
          mask0,
          null,
          )
    }
  }

  /**
   * Writes one JSON object. The value must not be null unless the adapter is wrapped with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: LiveStreamDTO?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Keys are written in options order, and renamed properties go out under their JSON names.
    // This means output read back by fromJson lands in the same fields.
    writer.name("source")
    // Nullable properties are passed through even when null; whether a null then appears in the
    // output depends on the writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.source)
    writer.name("orgId")
    stringAdapter.toJson(writer, value_.churchId)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("weekDay")
    nullableStringAdapter.toJson(writer, value_.weekDay)
    writer.name("startTime")
    nullableDateAtISODateTimeAsDateAdapter.toJson(writer, value_.startTime)
    writer.name("endTime")
    nullableDateAtISODateTimeAsDateAdapter.toJson(writer, value_.endTime)
    writer.name("created")
    nullableZonedDateTimeAtISOInstantWithMicroAdapter.toJson(writer, value_.created)
    writer.name("updated")
    nullableZonedDateTimeAtISOInstantWithMicroAdapter.toJson(writer, value_.updated)
    writer.name("repeatWeekly")
    booleanAdapter.toJson(writer, value_.repeatWeekly)
    writer.name("simulated")
    booleanAdapter.toJson(writer, value_.simulated)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("talkJsChatId")
    nullableStringAdapter.toJson(writer, value_.talkJsChatId)
    writer.name("externalSrcUrl")
    nullableStringAdapter.toJson(writer, value_.externalSrcUrl)
    writer.name("videoUrl")
    nullableStringAdapter.toJson(writer, value_.videoUrl)
    writer.name("enableChat")
    booleanAdapter.toJson(writer, value_.enableChat)
    writer.name("uId")
    nullableStringAdapter.toJson(writer, value_.appsChatId)
    writer.name("clearChatHistoryPerSession")
    booleanAdapter.toJson(writer, value_.clearChatHistoryPerSession)
    writer.name("chatModeratorIds")
    nullableListOfStringAdapter.toJson(writer, value_.chatModeratorIds)
    writer.name("noteLink")
    nullableStringAdapter.toJson(writer, value_.notesUrl)
    writer.endObject()
  }

  /**
   * Returns the fixed label GeneratedJsonAdapter(LiveStreamDTO), whose 35 characters match the
   * builder's initial capacity.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("LiveStreamDTO").append(')') }
}
