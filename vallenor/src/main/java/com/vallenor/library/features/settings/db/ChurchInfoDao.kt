/*
 * Room access to ChurchInfo rows by church id: an exact-match lookup, an insert that replaces any
 * row with the same id, an update, and reading or deleting every row.
 */
package com.vallenor.library.features.settings.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface ChurchInfoDao {

    @Query("SELECT * FROM ChurchInfo WHERE church_id = :churchId")
    fun findByChurch(churchId: String?): ChurchInfo?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg churchInfo: ChurchInfo)

    @Update
    fun update(churchInfo: ChurchInfo)

    @Query("SELECT * FROM ChurchInfo")
    fun getAll(): List<ChurchInfo>

    @Query("DELETE FROM ChurchInfo")
    fun deleteAll()
}
