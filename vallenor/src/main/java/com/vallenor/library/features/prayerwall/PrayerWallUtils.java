package com.vallenor.library.features.prayerwall;

import android.content.SharedPreferences;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.vallenor.library.LibApplication;
import com.vallenor.library.model.PrayRequest;

/**
 * The prayer wall commits the app keeps (Room table CommittedPrayerWallPost), as the feed decoder
 * and the database setup use them.
 */
public class PrayerWallUtils {
    private static final String TAG = "PrayerWallUtils";
    private static final boolean DEBUG = false;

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
     * Called when the database is first created. This version of the app kept no commits in the
     * settings, so there is nothing to move.
     */
    public void migrateSettingToDb(SupportSQLiteDatabase db, SharedPreferences settings, SharedPreferences.Editor editor) {
    }
}
