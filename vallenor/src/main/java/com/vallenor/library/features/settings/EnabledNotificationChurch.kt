package com.vallenor.library.features.settings

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.vallenor.library.util.room.StringSetTypeConverter

/**
 * One master church and the set of its member churches whose push notifications are enabled;
 * the set is stored as one text column through StringSetTypeConverter.
 */
@Entity(tableName = "EnabledNotificationChurch")
@TypeConverters(StringSetTypeConverter::class)
class EnabledNotificationChurch(
    @PrimaryKey
    @ColumnInfo(name = "master_church_id")
    var masterChurchId: String,
    @ColumnInfo(name = "used_counter")
    var usedCounter: Int,
    @ColumnInfo(name = "enabled_churches")
    var enabledChurches: Set<String>
) {

    /**
     * Assigns a new set instead of changing the old one. Adding an id already present leaves it
     * unchanged. The row is stored only through the DAO.
     */
    fun addMember(churchId: String) {
        enabledChurches = enabledChurches + churchId
    }

    /**
     * Removing an id that is not present is a no-op.
     */
    fun removeMember(churchId: String) {
        enabledChurches = enabledChurches - churchId
    }
}
