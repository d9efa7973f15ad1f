package com.vallenor.library.features.notes.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** The text a user wrote into the sermon notes at one url; table `Note` (MIGRATION_5_6). */
@Entity(tableName = "Note")
class SavedNote(
    @PrimaryKey
    @ColumnInfo(name = "url")
    var url: String,
    @ColumnInfo(name = "note")
    var note: String
)
