/*
 * Defines the app's Room database of eight entity tables at schema version 9 and hands out one
 * shared instance of it. The first get call builds it with a creation callback and a chain of
 * migrations. Room runs the callback only when the database file is created from scratch, copying
 * stored settings into the new tables, and runs the migrations one after another to lift an older
 * on-device schema to 9. The abstract DAO accessors at the bottom are reached through the instance
 * that get returns.
 */
package com.vallenor.library

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.vallenor.library.downloadManager.db.DownloadItem
import com.vallenor.library.downloadManager.db.DownloadItemDao
import com.vallenor.library.features.alerts.db.ReadAlert
import com.vallenor.library.features.alerts.db.ReadAlertDao
import com.vallenor.library.features.common.chats.db.ChatSettings
import com.vallenor.library.features.common.chats.db.ChatSettingsDao
import com.vallenor.library.features.multicampus.db.InitializedMulticampus
import com.vallenor.library.features.multicampus.db.InitializedMulticampusDao
import com.vallenor.library.features.notes.db.SavedNote
import com.vallenor.library.features.notes.db.SavedNoteDao
import com.vallenor.library.features.prayerwall.db.CommittedPrayerWallPost
import com.vallenor.library.features.prayerwall.db.CommittedPrayerWallPostDao
import com.vallenor.library.features.settings.EnabledNotificationChurch
import com.vallenor.library.features.settings.EnabledNotificationChurchDao
import com.vallenor.library.features.settings.db.ChurchInfo
import com.vallenor.library.features.settings.db.ChurchInfoDao
import com.vallenor.library.util.room.ZonedDateTimeConverter
import kotlin.jvm.JvmStatic

/**
 * Raising version needs a new Migration ending at that number added to the builder in get; Room
 * compares this number with the one stored in the file and, after migrating, checks the resulting
 * tables against these entities, so each migration's SQL must produce exactly the schema the
 * entities describe.
 */
@Database(
    entities = [ReadAlert::class, CommittedPrayerWallPost::class, ChurchInfo::class,
                EnabledNotificationChurch::class, InitializedMulticampus::class,
                DownloadItem::class, SavedNote::class, ChatSettings::class],
    version = 9
)
/**
 * Registered on the database, so the converter applies to every entity and DAO in it, letting Room
 * store the values it converts in SQLite columns.
 */
@TypeConverters(ZonedDateTimeConverter::class)
abstract class AppDatabase : RoomDatabase() {

    companion object {

        private val TAG = AppDatabase::class.java.simpleName
        private const val  DEBUG = false

        /**
         * Name of the database file Room opens; changing it would start a new, empty database
         * rather than migrate the existing one.
         */
        private const val DATABASE_NAME = "database-name"


        /**
         * Cached singleton, read and written only inside the synchronized get, so two threads
         * cannot each build an instance.
         */
        private var sInstance: AppDatabase? = null

        /**
         * Room calls onCreate only when it creates the database file, not when it upgrades one, so
         * settings are copied into the tables once, on a fresh install; each migrator gets the raw
         * database to write through plus the settings and a shared editor.
         */
        private val SETTINGS_TO_DB_MIGRATION_CALLBACK = object: RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                val app = LibApplication.getInstance()
                val settings = app.getSettings()
                // One editor is shared by all three migrators so their changes are committed
                // together by the single apply below.
                val settingsEditor = settings.edit()
                app.getAlertsNotificationUtils().migrateSettingToDb(db, settings, settingsEditor)
                app.getPrayerWallUtils().migrateSettingToDb(db, settings, settingsEditor)
                app.getSettingsUtils().migrateSettingToDb(db, settings, settingsEditor)
                // Called after all three migrators; calling it earlier would leave the edits of
                // later migrators uncommitted.
                settingsEditor.apply()
            }
        }

        /**
         * Adds the downloads table keyed by url plus two lookup indexes; IF NOT EXISTS lets each
         * statement succeed even if the table or index is already there.
         */
        private val MIGRATION_1_2 = object: Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `DownloadItem` (" +
                            "`url` TEXT NOT NULL, " +
                            "`church_id` TEXT NOT NULL, " +
                            "`area_id` TEXT NOT NULL, " +
                            "`area_title` TEXT NOT NULL, " +
                            "`item_id` TEXT NOT NULL, " +
                            "`title` TEXT NOT NULL, " +
                            "`added_date` INTEGER NOT NULL, " +
                            "`download_manager_id` INTEGER NOT NULL, " +
                            "`status` INTEGER NOT NULL, " +
                            "`size` INTEGER NOT NULL, " +
                            "`downloaded_bytes` INTEGER NOT NULL, " +
                            "`last_update` INTEGER NOT NULL, " +
                            "`pausedCode` INTEGER NOT NULL, " +
                            "`errorCode` INTEGER NOT NULL, " +
                            "PRIMARY KEY(`url`))"
                )
                database.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_DownloadItem_church_id_area_id` " +
                            "ON `DownloadItem` (`church_id`, `area_id`)"
                )
                // Both index names follow Room's default index_<table>_<columns> form, and the
                // three-column index is a superset of the two-column one.
                database.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_DownloadItem_church_id_area_id_item_id` " +
                            "ON `DownloadItem` (`church_id`, `area_id`, `item_id`)"
                )
            }
        }

        /**
         * Rebuilds the downloads table instead of altering it, so every download row stored at
         * version 2 is discarded; the new table also adds four NOT NULL playback columns.
         */
        private val MIGRATION_2_3 = object: Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // 'status' column has been renamed to 'download_status'
                database.execSQL("DROP TABLE IF EXISTS `DownloadItem`")
                // Created only after the drop, since with the old table still present IF NOT
                // EXISTS would skip this and keep the old columns.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `DownloadItem` (" +
                            "`url` TEXT NOT NULL, " +
                            "`church_id` TEXT NOT NULL, " +
                            "`area_id` TEXT NOT NULL, " +
                            "`area_title` TEXT NOT NULL, " +
                            "`item_id` TEXT NOT NULL, " +
                            "`title` TEXT NOT NULL, " +
                            "`added_date` INTEGER NOT NULL, " +
                            "`download_manager_id` INTEGER NOT NULL, " +
                            "`download_status` INTEGER NOT NULL, " +
                            "`size` INTEGER NOT NULL, " +
                            "`downloaded_bytes` INTEGER NOT NULL, " +
                            "`last_update` INTEGER NOT NULL, " +
                            "`pausedCode` INTEGER NOT NULL, " +
                            "`errorCode` INTEGER NOT NULL, " +
                            "`is_playing` INTEGER NOT NULL, " +
                            "`play_duration` INTEGER NOT NULL, " +
                            "`play_progress` INTEGER NOT NULL, " +
                            "`last_play_update` INTEGER NOT NULL, " +
                            "PRIMARY KEY(`url`))"
                )
                // Dropping the table removed its indexes too, so both are recreated on the new
                // table.
                database.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_DownloadItem_church_id_area_id` " +
                            "ON `DownloadItem` (`church_id`, `area_id`)"
                )
                database.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_DownloadItem_church_id_area_id_item_id` " +
                            "ON `DownloadItem` (`church_id`, `area_id`, `item_id`)"
                )
            }
        }

        /**
         * Besides removing two columns, the copy loosens last_play_update from NOT NULL to
         * nullable; every other surviving column keeps its type and constraint.
         */
        private val MIGRATION_3_4 = object: Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                //  DownloadItem.area_title and pausedCode are removed by copying the table
                //  into a new one and renaming it.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `DownloadItem_TEMP` (" +
                            "`url` TEXT NOT NULL, " +
                            "`church_id` TEXT NOT NULL, " +
                            "`area_id` TEXT NOT NULL, " +
                            "`item_id` TEXT NOT NULL, " +
                            "`title` TEXT NOT NULL, " +
                            "`added_date` INTEGER NOT NULL, " +
                            "`download_manager_id` INTEGER NOT NULL, " +
                            "`download_status` INTEGER NOT NULL, " +
                            "`size` INTEGER NOT NULL, " +
                            "`downloaded_bytes` INTEGER NOT NULL, " +
                            "`last_update` INTEGER NOT NULL, " +
                            "`errorCode` INTEGER NOT NULL, " +
                            "`is_playing` INTEGER NOT NULL, " +
                            "`play_duration` INTEGER NOT NULL, " +
                            "`play_progress` INTEGER NOT NULL, " +
                            "`last_play_update` INTEGER, " +
                            "PRIMARY KEY(`url`))"
                )
                // Column lists on both sides are in the same order, so each value lands in the
                // column of the same name; rows are copied as they are.
                database.execSQL(
                    "INSERT INTO `DownloadItem_TEMP` " +
                            "(`url`, `church_id`, `area_id`, `item_id`, `title`, `added_date`, " +
                            "`download_manager_id`, `download_status`, `size`, `downloaded_bytes`, " +
                            "`last_update`, `errorCode`, `is_playing`, `play_duration`, " +
                            "`play_progress`, `last_play_update`) " +
                            "SELECT " +
                            "`url`, `church_id`, `area_id`, `item_id`, `title`, `added_date`, " +
                            "`download_manager_id`, `download_status`, `size`, `downloaded_bytes`, " +
                            "`last_update`, `errorCode`, `is_playing`, `play_duration`, " +
                            "`play_progress`, `last_play_update` " +
                            "FROM `DownloadItem`"
                )
                // The drop must come before the rename because the temporary table takes over the
                // old name, and it also frees the old index names for the recreated indexes below.
                database.execSQL("DROP TABLE IF EXISTS `DownloadItem`")
                database.execSQL("ALTER TABLE `DownloadItem_TEMP` RENAME TO `DownloadItem`")
                database.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_DownloadItem_church_id_area_id` " +
                            "ON `DownloadItem` (`church_id`, `area_id`)"
                )
                database.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_DownloadItem_church_id_area_id_item_id` " +
                            "ON `DownloadItem` (`church_id`, `area_id`, `item_id`)"
                )
            }
        }

        /**
         * Example: an old row for church c1 and alert a1 becomes c1, a1, is_read 1, is_archived 0
         * in the rebuilt table, which then replaces the old one by the same drop-then-rename order
         * as for downloads.
         */
        private val MIGRATION_4_5 = object: Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // ReadAlert has new `is_read` and `is_archived` fields
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `ReadAlert_TEMP` (" +
                            "`church_id` TEXT NOT NULL, " +
                            "`alert_id` TEXT NOT NULL, " +
                            "`is_read` INTEGER NOT NULL, " +
                            "`is_archived` INTEGER NOT NULL, " +
                            "PRIMARY KEY(`church_id`, `alert_id`))"
                )
                // Mark existing alerts as read and not archived
                database.execSQL(
                    "INSERT INTO `ReadAlert_TEMP` " +
                            "(`church_id`, `alert_id`, `is_read`, `is_archived`) " +
                            "SELECT `church_id`, `alert_id`, 1, 0 FROM `ReadAlert`"
                )
                database.execSQL("DROP TABLE IF EXISTS `ReadAlert`")
                database.execSQL("ALTER TABLE `ReadAlert_TEMP` RENAME TO `ReadAlert`")
                // Both indexes start with the primary key columns and add one flag each.
                database.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_ReadAlert_church_id_alert_id_is_read` " +
                            "ON `ReadAlert` (`church_id`, `alert_id`, `is_read`)"
                )
                database.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_ReadAlert_church_id_alert_id_is_archived` " +
                            "ON `ReadAlert` (`church_id`, `alert_id`, `is_archived`)"
                )
            }
        }

        /**
         * Adds the notes table keyed by url, so there is at most one note per url.
         */
        private val MIGRATION_5_6 = object: Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `Note` (" +
                            "`url` TEXT NOT NULL, " +
                            "`note` TEXT NOT NULL, " +
                            "PRIMARY KEY(`url`))"
                )
            }
        }

        /**
         * Room looks for a chain of migrations from the stored version to 9; without this empty
         * step a database at version 6 would have no path and Room would throw when opening it.
         */
        private val MIGRATION_6_7 = object: Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // No schema changes between versions 6 and 7
            }
        }

        /**
         * Creates chat settings keyed by chatId alone, with mutedUntil and allowMentions nullable.
         */
        private val MIGRATION_7_8 = object: Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `ChatSettings` (" +
                            "`chatId` TEXT NOT NULL, " +
                            "`organizationId` TEXT NOT NULL, " +
                            "`churchId` TEXT NOT NULL, " +
                            "`chatClient` TEXT NOT NULL, " +
                            "`mutedFor` INTEGER NOT NULL, " +
                            "`mutedUntil` TEXT, " +
                            "`allowMentions` INTEGER, " +
                            "PRIMARY KEY(`chatId`))"
                )
            }
        }

        /**
         * Replaces the version-8 chat settings table outright, so rows saved at version 8 are
         * lost; the key becomes the pair chatClient and chatId, and allowMentions becomes NOT
         * NULL.
         */
        private val MIGRATION_8_9 = object: Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE IF EXISTS `ChatSettings`")
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `ChatSettings` (" +
                            "`chatClient` TEXT NOT NULL, " +
                            "`chatId` TEXT NOT NULL, " +
                            "`organizationId` TEXT NOT NULL, " +
                            "`churchId` TEXT NOT NULL, " +
                            "`mutedFor` INTEGER NOT NULL, " +
                            "`mutedUntil` TEXT, " +
                            "`allowMentions` INTEGER NOT NULL, " +
                            "PRIMARY KEY(`chatClient`, `chatId`))"
                )
            }
        }

        /**
         * Builds the database on the first call and returns the same instance afterwards; the
         * first call force-unwraps context and throws NullPointerException if it is null, while
         * later calls ignore it. Synchronized on the companion, so concurrent first calls build
         * only once. Room opens the file lazily, so the callback and migrations run on first use,
         * not inside build.
         */
        @JvmStatic
        @Synchronized
        fun get(context: Context?): AppDatabase? {
            if (sInstance == null) {
                sInstance = Room.databaseBuilder(
                        context!!,
                        AppDatabase::class.java,
                        DATABASE_NAME
                     )
                    .addCallback(SETTINGS_TO_DB_MIGRATION_CALLBACK)
                    .addMigrations(
                        MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4,
                        MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7,
                        MIGRATION_7_8, MIGRATION_8_9
                    )
                   .build()
            }
            // Non-null on every path that returns, since build either succeeds or throws; the
            // nullable type comes from the field.
            return sInstance
        }

    }

    /**
     * Implemented by Room's generated subclass of this class, each returning a DAO bound to this
     * database.
     */
    abstract fun chatSettingsDao(): ChatSettingsDao
    abstract fun churchInfoDao(): ChurchInfoDao
    abstract fun committedPrayerWallPostDao(): CommittedPrayerWallPostDao
    abstract fun downloadableItemDao(): DownloadItemDao
    abstract fun enabledNotificationChurchDao(): EnabledNotificationChurchDao
    abstract fun initializedMulticampusDao(): InitializedMulticampusDao
    abstract fun readAlertDao(): ReadAlertDao
    abstract fun savedNoteDao(): SavedNoteDao

}
