/*
 * Room entity for one downloadable file. It holds the file's identity (the url as primary key,
 * plus church, area and item ids and a title), the file's download status, size and downloaded
 * bytes, and how far it has been played. The constructor fills a fresh row. The DAO rebuilds
 * stored rows through the same constructor and then overwrites every column with setters, so the
 * constructor's defaults last only for new items. getStatusIconAndLabel maps the stored Fetch
 * status to a shared StatusData for the download button, and getLocalFile derives the file on disk
 * from the url alone.
 */
package com.vallenor.library.downloadManager.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.tonyodev.fetch2.Status;
import com.vallenor.library.LibApplication;
import com.vallenor.library.R;
import com.vallenor.library.util.room.DateTypeConverter;

import java.io.File;
import java.util.Date;

/**
 * One downloadable media file (a podcast's audio) of an area item: where its download stands in
 * Fetch (status values of {@link Status}) and how far it has been played. The table is the one
 * AppDatabase's MIGRATION_3_4 builds.
 */
@Entity(tableName = "DownloadItem",
        indices = {@Index(value = {"church_id", "area_id"}),
                @Index(value = {"church_id", "area_id", "item_id"})})
@TypeConverters(DateTypeConverter.class)
public class DownloadItem {

    /** Directory under the app's files where the downloads are kept. */
    private static final String DOWNLOADS_DIRECTORY = "downloads";

    /** Font Awesome glyphs of the download button. */
    private static final int ICON_DOWNLOAD = 0xf019;
    private static final int ICON_DELETE = 0xf1f8;
    private static final int ICON_STOP = 0xf04d;
    private static final int ICON_QUEUED = 0xf017;
    private static final int ICON_COMPLETED = 0xf00c;
    private static final int ICON_FAILED = 0xf071;

    /** Icon and label of the download button for a state of the download. */
    public static final class StatusData {
        /**
         * In the instances built in this class, one of the ICON_ code points above.
         */
        public final int iconCode;
        /**
         * String resource id of the label shown with the icon.
         */
        @StringRes
        public final int status;

        public StatusData(int iconCode, @StringRes int status) {
            this.iconCode = iconCode;
            this.status = status;
        }
    }

    // These are shared instances: every getter below hands out the same object, and both of its
    // fields are final.
    private static final StatusData DOWNLOAD = new StatusData(ICON_DOWNLOAD, R.string.podcast_download_button_hint);
    private static final StatusData DELETE = new StatusData(ICON_DELETE, R.string.podcast_delete_button_hint);
    private static final StatusData STOP = new StatusData(ICON_STOP, R.string.podcast_stop_button_hint);
    private static final StatusData QUEUED = new StatusData(ICON_QUEUED, R.string.chat_download_waiting);
    private static final StatusData COMPLETED = new StatusData(ICON_COMPLETED, R.string.chat_download_complete);
    private static final StatusData FAILED = new StatusData(ICON_FAILED, R.string.chat_download_error);

    // The url is the primary key, so insertAll replaces any stored row with the same url.
    // getLocalFile also names the file after it, so changing the url points the item at a
    // different file.
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "url")
    private String url;

    // church_id and area_id lead both indices, which serve the DAO's queries filtering by church
    // and area.
    @NonNull
    @ColumnInfo(name = "church_id")
    private String churchId;

    @NonNull
    @ColumnInfo(name = "area_id")
    private String areaId;

    @NonNull
    @ColumnInfo(name = "item_id")
    private String itemId;

    @NonNull
    @ColumnInfo(name = "title")
    private String title;

    @NonNull
    @ColumnInfo(name = "added_date")
    private Date addedDate;

    @ColumnInfo(name = "download_manager_id")
    private int downloadManagerId;

    // Holds Status.getValue() of a Fetch status. getStatusIconAndLabel turns it back with
    // Status.valueOf.
    @ColumnInfo(name = "download_status")
    private int downloadStatus;

    @ColumnInfo(name = "size")
    private long size;

    @ColumnInfo(name = "downloaded_bytes")
    private long downloadedBytes;

    @NonNull
    @ColumnInfo(name = "last_update")
    private Date lastUpdate;

    // The column name is camel case, unlike the others; the DAO's SQL and its row reader use this
    // exact name.
    @ColumnInfo(name = "errorCode")
    private int errorCode;

    // Stored as 0 or 1; the DAO's resetPlayingItems sets it to 0 on every row.
    @ColumnInfo(name = "is_playing")
    private boolean playing;

    // playDuration and playProgress are compared with each other by isPlayInProgress, so both must
    // use the same unit.
    @ColumnInfo(name = "play_duration")
    private long playDuration;

    @ColumnInfo(name = "play_progress")
    private long playProgress;

    // Stays null until set. loadLastPlayedItems orders by it descending, which in SQLite puts rows
    // with NULL last.
    @Nullable
    @ColumnInfo(name = "last_play_update")
    private Date lastPlayUpdate;

    /** A new row: nothing downloaded or played yet, added and updated now. */
    public DownloadItem(@NonNull String url, @NonNull String churchId, @NonNull String areaId, @NonNull String itemId,
                        @NonNull String title) {
        this.url = url;
        this.churchId = churchId;
        this.areaId = areaId;
        this.itemId = itemId;
        this.title = title;
        this.addedDate = new Date();
        // This is the same Date instance as addedDate. Rows read back from the database get two
        // separate stored values instead.
        this.lastUpdate = this.addedDate;
        // NONE falls to the default branch of getStatusIconAndLabel, giving the DOWNLOAD button.
        // Every field not set here keeps its Java default: 0, false or null.
        this.downloadStatus = Status.NONE.getValue();
    }

    public static StatusData getDownloadIconAndLabel() {
        return DOWNLOAD;
    }

    // The only way to get DELETE, since getStatusIconAndLabel never returns it.
    public static StatusData getDeleteStatusIconAndLabel() {
        return DELETE;
    }

    public static StatusData getStopStatusIconAndLabel() {
        return STOP;
    }

    /** Icon and label for the stored status; states that allow a new download give the download one. */
    public StatusData getStatusIconAndLabel() {
        // QUEUED and ADDED share one look, and DOWNLOADING shows STOP. NONE and every status
        // without a case here get DOWNLOAD.
        switch (Status.valueOf(downloadStatus)) {
            case QUEUED:
            case ADDED:
                return QUEUED;
            case DOWNLOADING:
                return STOP;
            case COMPLETED:
                return COMPLETED;
            case FAILED:
                return FAILED;
            default:
                return DOWNLOAD;
        }
    }

    /** The file the download is written to: the app's downloads directory, named after the url. */
    @NonNull
    public File getLocalFile() {
        // Created under getFilesDir when missing, so each call may create the directory as a side
        // effect.
        final File directory = new File(LibApplication.getInstance().getFilesDir(), DOWNLOADS_DIRECTORY);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        String extension = "";
        final String path = url.split("[?#]", 2)[0];
        final int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf('/') && path.length() - dot <= 6) {
            extension = path.substring(dot);
        }
        // The name depends only on the url, so the same url always maps to the same file. A
        // negative hash prints as eight hex digits.
        return new File(directory, Integer.toHexString(url.hashCode()) + extension);
    }

    /** Started and not yet played to the end. */
    public boolean isPlayInProgress() {
        // Progress 30000 of 60000 gives true, and progress equal to the duration gives false. With
        // a duration of 0, no progress satisfies both tests, so the result is false.
        return playProgress > 0 && playProgress < playDuration;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public void setUrl(@NonNull String url) {
        this.url = url;
    }

    @NonNull
    public String getChurchId() {
        return churchId;
    }

    public void setChurchId(@NonNull String churchId) {
        this.churchId = churchId;
    }

    @NonNull
    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(@NonNull String areaId) {
        this.areaId = areaId;
    }

    @NonNull
    public String getItemId() {
        return itemId;
    }

    public void setItemId(@NonNull String itemId) {
        this.itemId = itemId;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    @NonNull
    public Date getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(@NonNull Date addedDate) {
        this.addedDate = addedDate;
    }

    public int getDownloadManagerId() {
        return downloadManagerId;
    }

    public void setDownloadManagerId(int downloadManagerId) {
        this.downloadManagerId = downloadManagerId;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    @NonNull
    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(@NonNull Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public long getPlayDuration() {
        return playDuration;
    }

    public void setPlayDuration(long playDuration) {
        this.playDuration = playDuration;
    }

    public long getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(long playProgress) {
        this.playProgress = playProgress;
    }

    /** Null until the item is first played; left unannotated so Kotlin callers compare it directly. */
    public Date getLastPlayUpdate() {
        return lastPlayUpdate;
    }

    public void setLastPlayUpdate(@Nullable Date lastPlayUpdate) {
        this.lastPlayUpdate = lastPlayUpdate;
    }
}
