package com.vallenor.library.features.settings.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.vallenor.library.util.room.DateTypeConverter
import com.vallenor.library.util.room.StringSetTypeConverter
import java.util.Date

/**
 * Per church: when its notifications were last seen, which of its groups have push enabled and
 * when its photos last changed. Dates are epoch milliseconds, the group set one text column.
 */
@Entity(tableName = "ChurchInfo")
@TypeConverters(DateTypeConverter::class, StringSetTypeConverter::class)
class ChurchInfo(
    @PrimaryKey
    @ColumnInfo(name = "church_id")
    var churchId: String,
    @ColumnInfo(name = "last_notification")
    var lastNotification: Date?,
    @ColumnInfo(name = "enabled_groups")
    var enabledGroups: MutableSet<String>?,
    @ColumnInfo(name = "last_photo_update")
    var lastPhotoUpdate: Date?
)
