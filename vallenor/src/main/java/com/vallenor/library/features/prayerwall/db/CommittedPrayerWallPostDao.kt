/*
 * Room DAO over the table of prayer-wall posts the user committed to, one row per church id and
 * post id plus a cached count column. Every query matches with LIKE, and the commit count also
 * counts rows stored under church "*".
 */
package com.vallenor.library.features.prayerwall.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * The methods CommittedPrayerWallPostDao_Impl implements.
 */
@Dao
interface CommittedPrayerWallPostDao {

    /**
     * On a key clash the old row is replaced, so committing again to the same post does not fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg committedPrayerWallPost: CommittedPrayerWallPost)

    @Delete
    fun delete(committedPrayerWallPost: CommittedPrayerWallPost)

    /**
     * Returns how many rows were reset to a zero cached count; rows stored under "*" are reset
     * only when "*" is passed.
     */
    @Query("UPDATE committedprayerwallpost SET commitedCache = 0 WHERE church_id LIKE :church_id")
    fun clearCommittedCache(church_id: String): Int

    @Query("DELETE FROM committedprayerwallpost")
    fun deleteAll()

    /**
     * Null when the church has no row for the post.
     */
    @Query("SELECT * FROM committedprayerwallpost WHERE church_id LIKE :churchId AND prayerwall_post_id LIKE :prayerwall_post_id")
    fun findById(churchId: String?, prayerwall_post_id: String?): CommittedPrayerWallPost?

    @Query("SELECT COUNT(*) FROM committedprayerwallpost WHERE (church_id LIKE :church_id OR church_id LIKE '*') AND prayerwall_post_id LIKE :prayerwall_post_id")
    fun getCommittedPrayerWallPostCount(church_id: String?, prayerwall_post_id: String?): Int?

    @Query("SELECT * FROM committedprayerwallpost")
    fun getAll(): List<CommittedPrayerWallPost>

    @Query("SELECT * FROM committedprayerwallpost WHERE church_id LIKE :church_id")
    fun loadAllByChurch(church_id: String): List<CommittedPrayerWallPost>

    @Query("SELECT prayerwall_post_id FROM committedprayerwallpost WHERE church_id LIKE :church_id")
    fun getAllCommitedIdsByChurch(church_id: String?): List<String>
}
