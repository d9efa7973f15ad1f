/*
 * Room queries on the Note table: read all notes, read the note of one url, insert or replace
 * notes, and delete every note.
 */
package com.vallenor.library.features.notes.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SavedNoteDao {

    @Query("SELECT * FROM Note")
    fun getAll(): List<SavedNote>

    @Query("SELECT * FROM Note WHERE url = :url")
    fun loadById(url: String?): SavedNote?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg notes: SavedNote)

    @Query("DELETE FROM Note")
    fun deleteAll()
}
