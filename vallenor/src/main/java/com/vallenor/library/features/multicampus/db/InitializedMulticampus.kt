package com.vallenor.library.features.multicampus.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A multi-campus church whose campus has been chosen once; the row's presence is the flag.
 */
@Entity(tableName = "InitializedMulticampus")
class InitializedMulticampus(
    @PrimaryKey
    @ColumnInfo(name = "church_id")
    var churchId: String
)
