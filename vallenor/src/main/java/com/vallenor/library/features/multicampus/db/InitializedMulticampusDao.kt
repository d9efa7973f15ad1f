/*
 * Room queries over the rows whose presence marks a church as having chosen a campus. insertAll
 * replaces on conflict, so flagging the same church twice leaves one row.
 */
package com.vallenor.library.features.multicampus.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * AppDatabase's initializedMulticampusDao(), as MulticampusUtils uses it.
 */
@Dao
interface InitializedMulticampusDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg initializedMulticampus: InitializedMulticampus)

    @Query("SELECT * FROM InitializedMulticampus WHERE church_id = :churchId")
    fun findByChurch(churchId: String): InitializedMulticampus?

    @Query("DELETE FROM InitializedMulticampus")
    fun deleteAll()
}
