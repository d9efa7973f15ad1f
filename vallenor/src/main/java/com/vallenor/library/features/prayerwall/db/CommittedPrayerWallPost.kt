/*
 * Room entity with one row per church and prayer wall post pair. Both ids together form the
 * primary key, and each row holds an integer commitedCache value.
 */
package com.vallenor.library.features.prayerwall.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import kotlin.jvm.JvmField

@Entity(tableName = "CommittedPrayerWallPost",
        primaryKeys = ["church_id", "prayerwall_post_id"])
class CommittedPrayerWallPost
(
	@JvmField
	@ColumnInfo(name = "prayerwall_post_id")
	var prayerwallPostId: String,
	@JvmField
	@ColumnInfo(name = "church_id")
	var churchId: String,
	@JvmField
	@ColumnInfo(name = "commitedCache")
	var commitedCache: Int)
