package com.vallenor.library.features.settings.db;

import androidx.room.RoomDatabase;

import com.vallenor.library.features.prayerwall.db.CommittedPrayerWallPostDao;

/**
 * Test helper: a Room database holding just the ChurchInfo and CommittedPrayerWallPost tables, so
 * their hand-written DAOs run against SQLite while AppDatabase waits for LibApplication. Room's
 * builder finds DaoTestDatabase_Impl by name.
 */
public abstract class DaoTestDatabase extends RoomDatabase {
  public abstract ChurchInfoDao churchInfoDao();

  public abstract CommittedPrayerWallPostDao committedPrayerWallPostDao();
}
