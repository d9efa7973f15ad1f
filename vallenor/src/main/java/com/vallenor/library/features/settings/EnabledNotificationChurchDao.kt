/*
 * Room access to EnabledNotificationChurch rows, keyed by master church id. It offers insert,
 * update and delete of rows, a lookup by master church, and reading or deleting every row.
 */
package com.vallenor.library.features.settings

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

/** The methods EnabledNotificationChurchDao_Impl implements. */
@Dao
interface EnabledNotificationChurchDao {

    /**
     * With REPLACE, a row with the same master_church_id is deleted and the new one written, so
     * insertAll also serves as an upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg churches: EnabledNotificationChurch)

    @Delete
    fun delete(church: EnabledNotificationChurch)

    @Update
    fun update(church: EnabledNotificationChurch)

    @Query("DELETE FROM EnabledNotificationChurch")
    fun deleteAll()

    @Query("SELECT * FROM EnabledNotificationChurch WHERE master_church_id LIKE :masterChurch")
    fun findByMasterChurch(masterChurch: String): EnabledNotificationChurch?

    @Query("SELECT * FROM EnabledNotificationChurch")
    fun getAll(): List<EnabledNotificationChurch>
}
