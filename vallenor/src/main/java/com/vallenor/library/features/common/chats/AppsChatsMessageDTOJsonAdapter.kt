/*
 * Converts chat messages between JSON and AppsChatsMessageDTO using Moshi. The constructor asks
 * the given Moshi for one delegate adapter per field type. fromJson reads keys in any order into
 * locals and records in a bit mask which defaulted fields were present. Once the object closes, it
 * calls either the primary constructor or, if any defaulted field was absent, the defaults
 * constructor, found by reflection and cached. toJson writes all twelve keys in a fixed order
 * through the same delegates.
 */
package com.vallenor.library.features.common.chats

import com.vallenor.library.features.peoplegroups.GroupEventDetailsDTO
import com.vallenor.library.repository.moshi.InstantWithMicro
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.time.ZonedDateTime
import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION")
class AppsChatsMessageDTOJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppsChatsMessageDTO>() {
  /**
   * selectName returns a key's index in this list, and the branches in fromJson match those
   * indexes, so adding or reordering keys means changing both together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "organization_id",
      "chat_id", "user_id", "text_message", "event", "media", "replay_to", "reactions", "mentions",
      "created_at", "updated_at")

  /**
   * Shared by id, chat_id and user_id; when it returns null for one of them, fromJson throws.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "organizationId")

  private val nullableGroupEventDetailsDTOAdapter: JsonAdapter<GroupEventDetailsDTO?> =
      moshi.adapter<GroupEventDetailsDTO?>(GroupEventDetailsDTO::class.java, emptySet(), "event")

  private val nullableListOfAppsChatsMediaDTOAdapter:
      JsonAdapter<List<AppsChatsMediaDTO>?> =
      moshi.adapter<List<AppsChatsMediaDTO>?>(Types.newParameterizedType(List::class.java,
      AppsChatsMediaDTO::class.java), emptySet(), "media")

  /**
   * Reads the nested message under replay_to with an adapter for this same type, so a reply can
   * carry its own reply to whatever depth the JSON has.
   */
  private val nullableAppsChatsMessageDTOAdapter: JsonAdapter<AppsChatsMessageDTO?> =
      moshi.adapter<AppsChatsMessageDTO?>(AppsChatsMessageDTO::class.java, emptySet(),
      "replyTo")

  private val nullableListOfAppsChatsMessageReactionDTOAdapter:
      JsonAdapter<List<AppsChatsMessageReactionDTO>?> =
      moshi.adapter<List<AppsChatsMessageReactionDTO>?>(Types.newParameterizedType(List::class.java,
      AppsChatsMessageReactionDTO::class.java), emptySet(), "reactions")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "mentions")

  /**
   * Both timestamp adapters are looked up with the InstantWithMicro qualifier, so Moshi uses the
   * adapter registered for that qualifier instead of a plain ZonedDateTime one.
   */
  private val zonedDateTimeAtInstantWithMicroAdapter: JsonAdapter<ZonedDateTime> =
      moshi.adapter<ZonedDateTime>(ZonedDateTime::class.java,
      setOf(InstantWithMicro()), "createdAt")

  private val nullableZonedDateTimeAtInstantWithMicroAdapter: JsonAdapter<ZonedDateTime?> =
      moshi.adapter<ZonedDateTime?>(ZonedDateTime::class.java,
      setOf(InstantWithMicro()), "updatedAt")

  /**
   * Looked up the first time it is needed and then reused; volatile makes the cached value visible
   * to other threads, and threads racing on the first lookup may each resolve it.
   */
  @Volatile
  private var constructorRef: Constructor<AppsChatsMessageDTO>? = null

  /**
   * Unknown keys are skipped, and a repeated key keeps the last value read. A required field fails
   * in one of two ways: an explicit null throws unexpectedNull as soon as it is read, while an
   * absent key throws missingProperty only after the whole object is consumed.
   */
  override fun fromJson(reader: JsonReader): AppsChatsMessageDTO {
    var id: String? = null
    var organizationId: String? = null
    var chatId: String? = null
    var peopleUserId: String? = null
    var text: String? = null
    var event: GroupEventDetailsDTO? = null
    var media: List<AppsChatsMediaDTO>? = null
    var replyTo: AppsChatsMessageDTO? = null
    var reactions: List<AppsChatsMessageReactionDTO>? = null
    var mentions: List<String>? = null
    var createdAt: ZonedDateTime? = null
    var updatedAt: ZonedDateTime? = null
    // Each of the seven parameters with a default owns the bit at its constructor position:
    // organizationId is bit 1, and text through mentions are bits 4 to 9. Starting at -1 sets
    // every bit. Reading a key clears its bit even when the value is null, so an explicit null
    // overrides the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // id
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          // organization_id
          organizationId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          // chat_id
          chatId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chatId", "chat_id",
              reader)
        }
        3 -> {
          // user_id
          peopleUserId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("peopleUserId",
              "user_id", reader)
        }
        4 -> {
          // text_message
          text = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          // event
          event = nullableGroupEventDetailsDTOAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          // media
          media = nullableListOfAppsChatsMediaDTOAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          // replay_to
          replyTo = nullableAppsChatsMessageDTOAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          // reactions
          reactions = nullableListOfAppsChatsMessageReactionDTOAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          // mentions
          mentions = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x200.inv()
        }
        10 -> {
          // created_at
          createdAt = zonedDateTimeAtInstantWithMicroAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("createdAt", "created_at", reader)
        }
        // updated_at clears no bit, so when it is absent it reaches either constructor as null.
        11 -> {
          // updated_at
          updatedAt = nullableZonedDateTimeAtInstantWithMicroAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFC0D is -1 with bits 1 and 4 through 9 cleared, meaning every defaulted key appeared.
    // For example, if only media is missing, bit 6 stays set, mask0 is 0xFFFFFC4D, and the
    // reflective branch runs so that media gets its default.
    if (mask0 == 0xFFFFFC0D.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AppsChatsMessageDTO(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          organizationId = organizationId,
          chatId = chatId ?: throw Util.missingProperty("chatId", "chat_id", reader),
          peopleUserId = peopleUserId ?: throw Util.missingProperty("peopleUserId", "user_id",
              reader),
          text = text,
          event = event,
          media = media,
          replyTo = replyTo,
          reactions = reactions,
          mentions = mentions,
          createdAt = createdAt ?: throw Util.missingProperty("createdAt", "created_at", reader),
          updatedAt = updatedAt
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<AppsChatsMessageDTO> =
          this.constructorRef ?: AppsChatsMessageDTO::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, GroupEventDetailsDTO::class.java, List::class.java,
          AppsChatsMessageDTO::class.java, List::class.java, List::class.java, ZonedDateTime::class.java,
          ZonedDateTime::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the declared parameter order. mask0 then tells the constructor which
      // parameters to replace with defaults, and the trailing null fills the marker slot.
      val `result`: AppsChatsMessageDTO = localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          organizationId,
          chatId ?: throw Util.missingProperty("chatId", "chat_id", reader),
          peopleUserId ?: throw Util.missingProperty("peopleUserId", "user_id", reader),
          text,
          event,
          media,
          replyTo,
          reactions,
          mentions,
          createdAt ?: throw Util.missingProperty("createdAt", "created_at", reader),
          updatedAt,
          mask0,
          null
      )
      return result
    }
  }

  /**
   * Keys are written in the same order as options, including null fields, though whether nulls
   * appear depends on the writer's serializeNulls setting. A null message itself is rejected
   * unless the adapter is wrapped in nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: AppsChatsMessageDTO?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("organization_id")
    nullableStringAdapter.toJson(writer, value_.organizationId)
    writer.name("chat_id")
    stringAdapter.toJson(writer, value_.chatId)
    writer.name("user_id")
    stringAdapter.toJson(writer, value_.peopleUserId)
    writer.name("text_message")
    nullableStringAdapter.toJson(writer, value_.text)
    writer.name("event")
    nullableGroupEventDetailsDTOAdapter.toJson(writer, value_.event)
    writer.name("media")
    nullableListOfAppsChatsMediaDTOAdapter.toJson(writer, value_.media)
    writer.name("replay_to")
    nullableAppsChatsMessageDTOAdapter.toJson(writer, value_.replyTo)
    writer.name("reactions")
    nullableListOfAppsChatsMessageReactionDTOAdapter.toJson(writer, value_.reactions)
    writer.name("mentions")
    nullableListOfStringAdapter.toJson(writer, value_.mentions)
    writer.name("created_at")
    zonedDateTimeAtInstantWithMicroAdapter.toJson(writer, value_.createdAt)
    writer.name("updated_at")
    nullableZonedDateTimeAtInstantWithMicroAdapter.toJson(writer, value_.updatedAt)
    writer.endObject()
  }

  override fun toString(): String = buildString {
    append("GeneratedJsonAdapter(").append("AppsChatsMessageDTO").append(')')
  }
}
