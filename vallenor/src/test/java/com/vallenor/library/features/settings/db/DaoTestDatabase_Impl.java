package com.vallenor.library.features.settings.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.vallenor.library.features.alerts.db.ReadAlertDao;
import com.vallenor.library.features.alerts.db.ReadAlertDao_Impl;
import com.vallenor.library.features.multicampus.db.InitializedMulticampusDao;
import com.vallenor.library.features.multicampus.db.InitializedMulticampusDao_Impl;
import com.vallenor.library.features.prayerwall.db.CommittedPrayerWallPostDao;
import com.vallenor.library.features.prayerwall.db.CommittedPrayerWallPostDao_Impl;

/** Test helper: the implementation Room's builder instantiates for DaoTestDatabase. */
public final class DaoTestDatabase_Impl extends DaoTestDatabase {
  private ChurchInfoDao churchInfoDao;

  private CommittedPrayerWallPostDao committedPrayerWallPostDao;

  private ReadAlertDao readAlertDao;

  private InitializedMulticampusDao initializedMulticampusDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(1) {
      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `ChurchInfo` (`church_id` TEXT NOT NULL, "
            + "`last_notification` INTEGER, `enabled_groups` TEXT NOT NULL, "
            + "`last_photo_update` INTEGER, PRIMARY KEY(`church_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `CommittedPrayerWallPost` (`prayerwall_post_id` TEXT NOT NULL, "
            + "`church_id` TEXT NOT NULL, `commitedCache` INTEGER NOT NULL, "
            + "PRIMARY KEY(`church_id`, `prayerwall_post_id`))");
        // ReadAlert as MIGRATION_4_5 leaves it
        db.execSQL("CREATE TABLE IF NOT EXISTS `ReadAlert` (`church_id` TEXT NOT NULL, "
            + "`alert_id` TEXT NOT NULL, `is_read` INTEGER NOT NULL, `is_archived` INTEGER NOT NULL, "
            + "PRIMARY KEY(`church_id`, `alert_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `InitializedMulticampus` (`church_id` TEXT NOT NULL, "
            + "PRIMARY KEY(`church_id`))");
      }

      @Override
      public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
      }
    };
    return config.sqliteOpenHelperFactory.create(
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "ChurchInfo", "CommittedPrayerWallPost", "ReadAlert",
        "InitializedMulticampus");
  }

  @Override
  public void clearAllTables() {
    getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `ChurchInfo`");
    getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `CommittedPrayerWallPost`");
    getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `ReadAlert`");
    getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `InitializedMulticampus`");
  }

  @Override
  public synchronized ChurchInfoDao churchInfoDao() {
    if (churchInfoDao == null) churchInfoDao = new ChurchInfoDao_Impl(this);
    return churchInfoDao;
  }

  @Override
  public synchronized CommittedPrayerWallPostDao committedPrayerWallPostDao() {
    if (committedPrayerWallPostDao == null) committedPrayerWallPostDao = new CommittedPrayerWallPostDao_Impl(this);
    return committedPrayerWallPostDao;
  }

  @Override
  public synchronized ReadAlertDao readAlertDao() {
    if (readAlertDao == null) readAlertDao = new ReadAlertDao_Impl(this);
    return readAlertDao;
  }

  @Override
  public synchronized InitializedMulticampusDao initializedMulticampusDao() {
    if (initializedMulticampusDao == null) initializedMulticampusDao = new InitializedMulticampusDao_Impl(this);
    return initializedMulticampusDao;
  }
}
