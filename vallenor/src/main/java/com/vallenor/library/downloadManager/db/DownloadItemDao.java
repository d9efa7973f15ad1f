/*
 * Declares the Room operations on DownloadItem rows: bulk insert, update and delete by entity, a
 * full wipe, and lookups by url, by church and area, and by playback. Methods returning LiveData
 * are observed and re-queried when the table changes; the others run once on the caller's thread.
 */
package com.vallenor.library.downloadManager.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/** Reads and writes the DownloadItem rows; status arguments are Fetch status values. */
@Dao
public interface DownloadItemDao {

    /**
     * A stored row with the same url is replaced by the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(DownloadItem... downloadItems);

    /**
     * Rows are matched by url; an item with no stored row changes nothing.
     */
    @Update
    void updateAll(DownloadItem... downloadItems);

    @Delete
    void delete(DownloadItem... downloadItems);

    /** Removes every row. */
    @Query("DELETE FROM DownloadItem")
    void delete();

    /**
     * Returns null when no row has this url.
     */
    @Query("SELECT * FROM DownloadItem WHERE url = :url LIMIT 1")
    DownloadItem getByUrl(String url);

    @Query("SELECT * FROM DownloadItem WHERE church_id = :churchId AND area_id = :areaId")
    List<DownloadItem> getAllByArea(String churchId, String areaId);

    /**
     * Counts the area's rows whose status is one of the given values.
     */
    @Query("SELECT COUNT(*) FROM DownloadItem WHERE church_id = :churchId AND area_id = :areaId AND download_status IN (:statuses)")
    int countItemsInAreaWithStatus(String churchId, String areaId, int[] statuses);

    /**
     * Emits null while no row matches.
     */
    @Query("SELECT * FROM DownloadItem WHERE url = :url AND church_id = :churchId LIMIT 1")
    LiveData<DownloadItem> getDistinctByUrl(String url, String churchId);

    @Query("SELECT * FROM DownloadItem WHERE church_id = :churchId AND area_id = :areaId AND download_status IN (:statuses) ORDER BY added_date DESC")
    LiveData<List<DownloadItem>> getItemsByAreaWithStatus(String churchId, String areaId, int[] statuses);

    /** Items of the church played at least a little, the most recently played first. */
    @Query("SELECT * FROM DownloadItem WHERE church_id = :churchId AND play_progress > 0 ORDER BY last_play_update DESC")
    LiveData<List<DownloadItem>> loadLastPlayedItems(String churchId);

    /**
     * Same filter as loadLastPlayedItems, read once and in no set order.
     */
    @Query("SELECT * FROM DownloadItem WHERE church_id = :churchId AND play_progress > 0")
    List<DownloadItem> gePlayedItems(String churchId);

    /**
     * Clears the playing flag on every row that has it.
     */
    @Query("UPDATE DownloadItem SET is_playing = 0 WHERE is_playing = 1")
    void resetPlayingItems();

    @Query("SELECT * FROM DownloadItem WHERE church_id = :churchId ORDER BY added_date DESC")
    LiveData<List<DownloadItem>> loadAllByChurch(String churchId);
}
