package com.vallenor.library.features.settings.db;

import androidx.room.RoomDatabase;

import com.vallenor.library.features.alerts.db.ReadAlertDao;
import com.vallenor.library.features.multicampus.db.InitializedMulticampusDao;
import com.vallenor.library.features.prayerwall.db.CommittedPrayerWallPostDao;

/**
 * Test helper: a Room database holding just the ChurchInfo, CommittedPrayerWallPost, ReadAlert and
 * InitializedMulticampus tables, so
 * their hand-written DAOs run against SQLite while AppDatabase waits for LibApplication. Room's
 * builder finds DaoTestDatabase_Impl by name.
 */
public abstract class DaoTestDatabase extends RoomDatabase {
  public abstract ChurchInfoDao churchInfoDao();

  public abstract CommittedPrayerWallPostDao committedPrayerWallPostDao();

  public abstract ReadAlertDao readAlertDao();

  public abstract InitializedMulticampusDao initializedMulticampusDao();
}
