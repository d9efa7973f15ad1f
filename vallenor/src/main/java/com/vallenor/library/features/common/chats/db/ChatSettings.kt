/*
 * Room entity holding mute and mention settings for one chat, keyed by chatClient plus chatId.
 * isMuted derives the current mute state from mutedFor and mutedUntil.
 */
package com.vallenor.library.features.common.chats.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import java.time.ZonedDateTime

@Entity(tableName = "ChatSettings",
    primaryKeys = ["chatClient", "chatId"]
)
data class ChatSettings(

    @ColumnInfo(name = "chatClient")
    val chatClient: String,
    @ColumnInfo(name = "chatId")
    val chatId: String,

    @ColumnInfo(name = "organizationId")
    val organizationId: String,
    @ColumnInfo(name = "churchId")
    val churchId: String,

    @ColumnInfo(name = "mutedFor")
    var mutedFor: Int,
    @ColumnInfo(name = "mutedUntil")
    var mutedUntil: ZonedDateTime?,

    @ColumnInfo(name = "allowMentions")
    var allowMentions: Boolean = false

) {


  val isMuted: Boolean
    get() {
      return when {
        // A negative mutedFor counts as muted only while mutedUntil is null, and zero never mutes.
        // A positive value mutes until mutedUntil passes, so a past timestamp gives false.
        mutedFor < 0 -> mutedUntil === null
        mutedFor == 0 -> false
        mutedUntil != null -> mutedUntil!!.isAfter(ZonedDateTime.now())
        else -> false
      }
    }

}
