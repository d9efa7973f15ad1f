package com.vallenor.library.features.alerts.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/** Read and archived state of one alert of one church; the schema of MIGRATION_4_5. */
@Entity(tableName = "ReadAlert",
        primaryKeys = ["church_id", "alert_id"],
        indices = [Index(value = ["church_id", "alert_id", "is_read"]),
                   Index(value = ["church_id", "alert_id", "is_archived"])])
/**
 * One row per church and alert; column names must match the ones migrateSettingToDb writes by
 * hand.
 */
class ReadAlert(
    @ColumnInfo(name = "church_id")
    var churchId: String,
    @ColumnInfo(name = "alert_id")
    var alertId: String,
    @ColumnInfo(name = "is_read")
    var isRead: Boolean,
    @ColumnInfo(name = "is_archived")
    var isArchived: Boolean
)
