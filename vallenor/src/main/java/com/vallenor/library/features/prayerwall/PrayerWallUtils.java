package com.vallenor.library.features.prayerwall;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.vallenor.library.LibApplication;
import com.vallenor.library.model.PrayRequest;

import java.util.Set;

/**
 * The prayer wall commits the app keeps (Room table CommittedPrayerWallPost), as the feed decoder
 * and the database setup use them.
 */
public class PrayerWallUtils {
    private static final String TAG = "PrayerWallUtils";
    private static final boolean DEBUG = false;

    private static final String PREFS_PRAYERWALL_COMMITTED = "PREFS_PRAYERWALL_COMMITTED";

    private final LibApplication mApplication;

    public PrayerWallUtils(LibApplication application) {
        mApplication = application;
    }

    /**
     * @return whether the user has committed to pray for the post.
     */
    public boolean isPrayerWallRequestCommitted(String churchId, String prayerWallPostId) {
        return PrayerWallRepository.INSTANCE.isPrayerWallRequestCommitted(churchId, prayerWallPostId);
    }

    /**
     * @return the pray count to show: the feed's, or the count stored with a later commit.
     */
    public int getPrayerWallPostCommits(String churchId, PrayRequest prayRequest) {
        return PrayerWallRepository.INSTANCE.getPrayerWallPostCommits(churchId, prayRequest);
    }

    /**
     * Called when the database is first created: moves the posts committed to in the settings
     * (PREFS_PRAYERWALL_COMMITTED, post ids kept without their church) into the table, under the
     * church "*" that the commit count matches for every church; the key is removed through the
     * caller's editor, which the caller applies.
     */
    public void migrateSettingToDb(SupportSQLiteDatabase db, SharedPreferences settings, SharedPreferences.Editor editor) {
        Set<String> committed = settings.getStringSet(PREFS_PRAYERWALL_COMMITTED, null);
        // The key is dropped whether or not a set is stored; it only takes effect once the caller
        // applies the editor.
        editor.remove(PREFS_PRAYERWALL_COMMITTED);
        if (committed == null) {
            return;
        }
        for (String postId : committed) {
            ContentValues row = new ContentValues();
            // Each old id gets its own row, since the settings kept post ids without a church.
            row.put("prayerwall_post_id", postId);
            row.put("church_id", "*");
            // Starts at 0, the same value clearCommittedCache writes.
            row.put("commitedCache", 0);
            // A conflicting row is replaced instead of failing the insert.
            db.insert("CommittedPrayerWallPost", SQLiteDatabase.CONFLICT_REPLACE, row);
        }
    }
}
