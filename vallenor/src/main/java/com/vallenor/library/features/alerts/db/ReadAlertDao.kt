/*
 * Declares the queries on the ReadAlert table, keyed by church and alert id: inserts that
 * overwrite a row with the same pair, a single-row lookup, the ids of read or archived alerts, and
 * deletes per church or of every row.
 */
package com.vallenor.library.features.alerts.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * AppDatabase's readAlertDao(): the read and archived state of alerts, per church, as
 * AlertsNotificationUtils reads and writes it.
 */
@Dao
interface ReadAlertDao {

    /**
     * A second write for the same church and alert overwrites both flags, so callers pass the
     * whole state.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg readAlerts: ReadAlert)

    @Query("SELECT * FROM ReadAlert WHERE church_id = :churchId AND alert_id = :alertId")
    fun findById(churchId: String, alertId: String): ReadAlert?

    @Query("SELECT alert_id FROM ReadAlert WHERE church_id = :churchId AND is_read = 1")
    fun getReadIds(churchId: String): List<String>

    @Query("SELECT alert_id FROM ReadAlert WHERE church_id = :churchId AND is_archived = 1")
    fun getArchivedIds(churchId: String): List<String>

    @Query("DELETE FROM ReadAlert WHERE church_id = :churchId")
    fun deleteByChurch(churchId: String)

    @Query("DELETE FROM ReadAlert")
    fun deleteAll()
}
