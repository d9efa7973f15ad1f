/*
 * Checks that the app's Room database opens files left by older installs and creates a new one
 * correctly, by building the SQLite file by hand before the app touches it. installed() writes
 * version 1's schema plus any extra tables and rows with plain SQLiteDatabase, then stamps the
 * user version, so the next app.getDatabase() must migrate from that version. Before each test,
 * the database the app's start opened is closed and forgotten, so the file can be replaced
 * underneath. The first-creation test deletes the file instead and seeds legacy SharedPreferences
 * keys, which creation is expected to move into ChurchInfo and remove. Queries run through
 * onWorker because Room rejects them on the main thread.
 */
package com.vallenor.library;

import static com.vallenor.library.DatabaseHost.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.vallenor.library.downloadManager.db.DownloadItem;
import com.vallenor.library.features.alerts.db.ReadAlert;
import com.vallenor.library.features.common.chats.db.ChatSettings;
import com.vallenor.library.features.notes.db.SavedNote;
import com.vallenor.library.features.settings.db.ChurchInfo;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.vallenor.VallenorServer;

/** AppDatabase on a real SQLite file: the migrations from an installed older version, and a first creation. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    /** The five tables of version 1, as Room created them before the first migration. */
    private static final String[] VERSION_1 = {
            "CREATE TABLE `ReadAlert` (`church_id` TEXT NOT NULL, `alert_id` TEXT NOT NULL, PRIMARY KEY(`church_id`, `alert_id`))",
            "CREATE TABLE `CommittedPrayerWallPost` (`prayerwall_post_id` TEXT NOT NULL, `church_id` TEXT NOT NULL, "
                    + "`commitedCache` INTEGER NOT NULL, PRIMARY KEY(`church_id`, `prayerwall_post_id`))",
            "CREATE TABLE `ChurchInfo` (`church_id` TEXT NOT NULL, `last_notification` INTEGER, `enabled_groups` TEXT, "
                    + "`last_photo_update` INTEGER, PRIMARY KEY(`church_id`))",
            "CREATE TABLE `EnabledNotificationChurch` (`master_church_id` TEXT NOT NULL, `used_counter` INTEGER NOT NULL, "
                    + "`enabled_churches` TEXT NOT NULL, PRIMARY KEY(`master_church_id`))",
            "CREATE TABLE `InitializedMulticampus` (`church_id` TEXT NOT NULL, PRIMARY KEY(`church_id`))",
            "CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)",
            "INSERT INTO room_master_table (id,identity_hash) VALUES(42, 'version 1')"};

    private VallenorServer server;
    private LibApplication app;

    @Before
    public void startApp() throws Exception {
        // The server starts before the wait on the app, so the app's background start can reach it
        // if it asks after this point.
        server = Host.server();
        app = DatabaseHost.startedApp();
        // The start has opened the database. Closing and forgetting it here lets installed() or
        // deleteDatabaseFile() replace the file, and the next getDatabase() opens whatever the
        // test leaves.
        DatabaseHost.endProcess();
    }

    @After
    public void stop() throws Exception {
        // Closes the connection this test opened, so the next test's file replacement does not act
        // on a database still held open.
        DatabaseHost.endProcess();
        Host.stop(server);
    }

    /** An installed version 1 with rows in each table is opened by the app: every migration runs, every row stays. */
    @Test
    public void versionOneRowsSurviveEveryMigrationUpToNine() throws Exception {
        // Version 1 needs no extra tables, so the rows go straight into the five VERSION_1 tables,
        // with values in column declaration order.
        installed(1, db -> {
            db.execSQL("INSERT INTO ReadAlert VALUES (?, ?)", new Object[]{"c1", "a1"});
            db.execSQL("INSERT INTO CommittedPrayerWallPost VALUES (?, ?, ?)", new Object[]{"p1", "c1", 2});
            // 1000L and 2000L are last_notification and last_photo_update. The asserts read 1000
            // back as new Date(1000), so the stored value is milliseconds, and the comma list
            // g1,g2 comes back as a two-element set.
            db.execSQL("INSERT INTO ChurchInfo VALUES (?, ?, ?, ?)", new Object[]{"c1", 1000L, "g1,g2", 2000L});
            db.execSQL("INSERT INTO EnabledNotificationChurch VALUES (?, ?, ?)", new Object[]{"m1", 3, "c1,c2"});
            db.execSQL("INSERT INTO InitializedMulticampus VALUES (?)", new Object[]{"c1"});
        });

        // The file's user version is 1, so this first open runs every migration from 1 upward
        // before any query below is answered.
        AppDatabase database = app.getDatabase();
        onWorker(() -> {
            ReadAlert alert = database.readAlertDao().findById("c1", "a1");
            // Version 1's ReadAlert held only its keys. An existing row must come back as read and
            // not archived, so the migration that adds these columns has to fill them that way.
            assertTrue(alert.isRead());
            assertFalse(alert.isArchived());
            assertEquals(2, database.committedPrayerWallPostDao().findById("c1", "p1").commitedCache);
            ChurchInfo info = database.churchInfoDao().findByChurch("c1");
            assertEquals(new HashSet<>(Arrays.asList("g1", "g2")), info.getEnabledGroups());
            assertEquals(new Date(1000), info.getLastNotification());
            assertEquals(new HashSet<>(Arrays.asList("c1", "c2")),
                    database.enabledNotificationChurchDao().findByMasterChurch("m1").getEnabledChurches());
            assertNotNull(database.initializedMulticampusDao().findByChurch("c1"));
            // The tables the migrations add take rows.
            database.savedNoteDao().insertAll(new SavedNote("https://notes.example/1", "text"));
            database.chatSettingsDao().insertAll(new ChatSettings("apps", "chat1", "o1", "c1", 0, null, true));
            database.downloadableItemDao().insertAll(new DownloadItem("https://media.example/1.mp3", "c1", "area", "p1", "One"));
            assertEquals("text", database.savedNoteDao().loadById("https://notes.example/1").getNote());
            assertEquals(1, database.chatSettingsDao().loadAllByChurch("c1").size());
            assertEquals(1, database.downloadableItemDao().getAllByArea("c1", "area").size());
            // onWorker takes a Callable, so the block returns null when it has no result.
            return null;
        });
    }

    /** Version 3's downloads are copied into the table without area_title and pausedCode, played state and all. */
    @Test
    public void versionThreeDownloadsSurviveTheTableCopy() throws Exception {
        // Version 3 is built as VERSION_1 plus a DownloadItem table in its version-3 shape, with
        // area_title and pausedCode. The migration from 3 drops these two columns by copying rows
        // into a new table.
        installed(3, db -> {
            db.execSQL("CREATE TABLE `DownloadItem` (`url` TEXT NOT NULL, `church_id` TEXT NOT NULL, `area_id` TEXT NOT NULL, "
                    + "`area_title` TEXT NOT NULL, `item_id` TEXT NOT NULL, `title` TEXT NOT NULL, `added_date` INTEGER NOT NULL, "
                    + "`download_manager_id` INTEGER NOT NULL, `download_status` INTEGER NOT NULL, `size` INTEGER NOT NULL, "
                    + "`downloaded_bytes` INTEGER NOT NULL, `last_update` INTEGER NOT NULL, `pausedCode` INTEGER NOT NULL, "
                    + "`errorCode` INTEGER NOT NULL, `is_playing` INTEGER NOT NULL, `play_duration` INTEGER NOT NULL, "
                    + "`play_progress` INTEGER NOT NULL, `last_play_update` INTEGER NOT NULL, PRIMARY KEY(`url`))");
            // The index is created too, so the file matches the full version-3 table and any
            // migration step that touches the index finds it.
            db.execSQL("CREATE INDEX `index_DownloadItem_church_id_area_id` ON `DownloadItem` (`church_id`, `area_id`)");
            // The 18 values follow the column order: added_date 100, download_manager_id 7,
            // download_status 4, size and downloaded_bytes 5000, last_update 200, pausedCode 0,
            // errorCode -1, is_playing 0, play_duration 60000, play_progress 1500,
            // last_play_update 300.
            db.execSQL("INSERT INTO DownloadItem VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{"https://media.example/2.mp3", "c1", "series", "Series", "p2", "Two", 100L, 7, 4, 5000L,
                            5000L, 200L, 0, -1, 0, 60000L, 1500L, 300L});
        });

        // Only columns kept by the copy are asserted, and each must hold the value inserted above.
        DownloadItem item = onWorker(() -> app.getDatabase().downloadableItemDao().getByUrl("https://media.example/2.mp3"));
        assertEquals("Two", item.getTitle());
        assertEquals(7, item.getDownloadManagerId());
        assertEquals(4, item.getDownloadStatus());
        assertEquals(5000L, item.getDownloadedBytes());
        assertEquals(1500L, item.getPlayProgress());
        // last_play_update 300 reads back as Date(300), so the copy keeps the raw millisecond
        // value.
        assertEquals(new Date(300), item.getLastPlayUpdate());
    }

    /** A first creation moves the settings of an older install (groups, their last update, photo date) into ChurchInfo. */
    @Test
    public void aNewDatabaseTakesTheLegacySettings() throws Exception {
        // With no file, the next getDatabase() creates the database instead of migrating. Creation
        // is the path that takes over the legacy settings.
        deleteDatabaseFile();
        String home = app.getHomeChurchId();
        // The groups key holds church:groups entries separated by ';'. The last-update key holds
        // church:millis. The other:g3 entry checks that only the home church's entries reach
        // ChurchInfo. commit() writes synchronously, so the keys exist before the worker opens the
        // database.
        app.getSettings().edit()
                .putString("PREFS_GROUPS_PUSH_NOTIFICATIONS", home + ":g1,g2;other:g3")
                .putString("PREFS_GROUPS_PUSH_NOTIFICATIONS_LASTUPDATE", home + ":1000")
                .putLong("LAST_PHOTO_UPDATE_" + home, 2000L)
                .commit();

        ChurchInfo info = onWorker(() -> app.getDatabase().churchInfoDao().findByChurch(home));
        assertEquals(new HashSet<>(Arrays.asList("g1", "g2")), info.getEnabledGroups());
        assertEquals(new Date(1000), info.getLastNotification());
        assertEquals(new Date(2000), info.getLastPhotoUpdate());
        assertNull(onWorker(() -> app.getDatabase().churchInfoDao().findByChurch("other")));
        SharedPreferences settings = app.getSettings();
        // Two of the three legacy keys are checked for removal; the last-update key is not.
        assertFalse(settings.contains("PREFS_GROUPS_PUSH_NOTIFICATIONS"));
        assertFalse(settings.contains("LAST_PHOTO_UPDATE_" + home));
    }

    /**
     * Fills the hand-built file while it is still open, before installed() stamps its version.
     */
    private interface Rows {
        void insert(SQLiteDatabase db);
    }

    /** Leaves the app's database file as an install of that version left it: version 1's tables, more, the rows. */
    private void installed(int version, Rows rows) {
        // Starts from no file, so the hand-built schema and rows are the only content.
        File file = deleteDatabaseFile();
        // Plain SQLiteDatabase, not Room, so nothing is created or migrated here.
        // try-with-resources closes the file before the app opens it.
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            for (String sql : VERSION_1) {
                db.execSQL(sql);
            }
            rows.insert(db);
            // The version is stamped last. Room reads this user version on open and migrates from
            // it, so tables and rows must already be in place.
            db.setVersion(version);
        }
    }

    private File deleteDatabaseFile() {
        // The path comes from the app's context under the same name the tests delete elsewhere, so
        // it is the file Room opens.
        File file = app.getDatabasePath("database-name");
        // deleteDatabase also removes the journal and WAL side files. Otherwise a stale log could
        // be replayed into the new file.
        SQLiteDatabase.deleteDatabase(file);
        // The databases directory may be missing after the delete or on a fresh run, and
        // openOrCreateDatabase needs it to exist.
        file.getParentFile().mkdirs();
        return file;
    }
}
