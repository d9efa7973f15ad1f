/*
 * Room interface the push handler uses, through findByChat, to learn whether a chat is muted; rows
 * are keyed by chatClient plus chatId.
 */
package com.vallenor.library.features.common.chats.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

/**
 * The notification settings (mute, mentions) of each chat, keyed by chat client and chat id.
 */
@Dao
interface ChatSettingsDao {
    /**
     * Saving settings for a chat that already has a row replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg chatSettings: ChatSettings)

    @Update
    fun update(chatSettings: ChatSettings)

    @Delete
    fun delete(chatSettings: ChatSettings)

    @Query("DELETE FROM ChatSettings")
    fun deleteAll()

    /**
     * Null when the chat has no saved row.
     */
    @Query("SELECT * FROM ChatSettings WHERE chatClient = :chatClient AND chatId = :chatId")
    fun findByChat(chatClient: String, chatId: String): ChatSettings?

    @Query("SELECT * FROM ChatSettings WHERE churchId = :churchId")
    fun loadAllByChurch(churchId: String): List<ChatSettings>

    @Query("SELECT * FROM ChatSettings")
    fun getAll(): List<ChatSettings>
}
