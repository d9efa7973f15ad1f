/*
 * Implements DownloadItemDao on Room. Writes run inside a transaction. One-shot reads run a pooled
 * query and release it at once. LiveData reads hand a Callable to the invalidation tracker, which
 * re-runs it whenever the DownloadItem table changes. All column binding goes through
 * bindDownloadItem and all row reading through readDownloadItem, so the column lists of the SQL
 * strings and these two methods must stay in step.
 */
package com.vallenor.library.downloadManager.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.vallenor.library.util.room.DateTypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for DownloadItem rows, written in the form room-compiler 2.6.1 generates. Dates are
 * stored as epoch milliseconds; the status lists of the IN queries are bound one value a
 * placeholder.
 */
public final class DownloadItemDao_Impl implements DownloadItemDao {
  /**
   * Tables the LiveData queries observe; a write to any of them makes their queries run again.
   */
  private static final String[] TABLES = new String[] {"DownloadItem"};

  private final RoomDatabase __db;

  /**
   * Compiles INSERT OR REPLACE. On a url conflict, SQLite deletes the old row and inserts the new
   * one, so no old column values are kept.
   */
  private final EntityInsertionAdapter<DownloadItem> __insertionAdapterOfDownloadItem;

  /**
   * Deletes by primary key only, so just the url of each item matters.
   */
  private final EntityDeletionOrUpdateAdapter<DownloadItem> __deletionAdapterOfDownloadItem;

  /**
   * UPDATE OR ABORT matched by url. Because WHERE binds the item's current url, calling setUrl and
   * then updateAll looks for the new url and leaves the old row untouched.
   */
  private final EntityDeletionOrUpdateAdapter<DownloadItem> __updateAdapterOfDownloadItem;

  /**
   * Shared statements are compiled once and reused between calls through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfResetPlayingItems;

  public DownloadItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadItem = new EntityInsertionAdapter<DownloadItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `DownloadItem` (`url`,`church_id`,`area_id`,`item_id`,`title`,`added_date`,`download_manager_id`,`download_status`,`size`,`downloaded_bytes`,`last_update`,`errorCode`,`is_playing`,`play_duration`,`play_progress`,`last_play_update`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadItem value) {
        // Uses placeholders 1 to 16, in the INSERT's column order.
        bindDownloadItem(stmt, value);
      }
    };
    this.__deletionAdapterOfDownloadItem = new EntityDeletionOrUpdateAdapter<DownloadItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DownloadItem` WHERE `url` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadItem value) {
        stmt.bindString(1, value.getUrl());
      }
    };
    this.__updateAdapterOfDownloadItem = new EntityDeletionOrUpdateAdapter<DownloadItem>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `DownloadItem` SET `url` = ?,`church_id` = ?,`area_id` = ?,`item_id` = ?,`title` = ?,`added_date` = ?,`download_manager_id` = ?,`download_status` = ?,`size` = ?,`downloaded_bytes` = ?,`last_update` = ?,`errorCode` = ?,`is_playing` = ?,`play_duration` = ?,`play_progress` = ?,`last_play_update` = ? WHERE `url` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadItem value) {
        bindDownloadItem(stmt, value);
        // Placeholder 17 is the WHERE url, after the sixteen SET values.
        stmt.bindString(17, value.getUrl());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM DownloadItem";
      }
    };
    this.__preparedStmtOfResetPlayingItems = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE DownloadItem SET is_playing = 0 WHERE is_playing = 1";
      }
    };
  }

  /** Binds the sixteen columns in the order of the INSERT and of the SET list. */
  private static void bindDownloadItem(SupportSQLiteStatement stmt, DownloadItem value) {
    // The five strings are bound with no null check, relying on their @NonNull fields.
    stmt.bindString(1, value.getUrl());
    stmt.bindString(2, value.getChurchId());
    stmt.bindString(3, value.getAreaId());
    stmt.bindString(4, value.getItemId());
    stmt.bindString(5, value.getTitle());
    // Dates go through bindDate, so a null date becomes SQL NULL rather than an error.
    bindDate(stmt, 6, value.getAddedDate());
    stmt.bindLong(7, value.getDownloadManagerId());
    stmt.bindLong(8, value.getDownloadStatus());
    stmt.bindLong(9, value.getSize());
    stmt.bindLong(10, value.getDownloadedBytes());
    bindDate(stmt, 11, value.getLastUpdate());
    stmt.bindLong(12, value.getErrorCode());
    // Stored as 1 or 0, matching the != 0 test in readDownloadItem and the is_playing = 1 test of
    // resetPlayingItems.
    stmt.bindLong(13, value.isPlaying() ? 1 : 0);
    stmt.bindLong(14, value.getPlayDuration());
    stmt.bindLong(15, value.getPlayProgress());
    // The only nullable date, NULL until the item is first played.
    bindDate(stmt, 16, value.getLastPlayUpdate());
  }

  private static void bindDate(SupportSQLiteStatement stmt, int index, Date date) {
    // Turns the Date into the stored number, or NULL when the converter returns null.
    final Long _tmp = DateTypeConverter.dateToTimestamp(date);
    if (_tmp == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, _tmp);
    }
  }

  /**
   * Empty because DateTypeConverter is called through its static methods here, so the database
   * needs no converter instance.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final DownloadItem... downloadItems) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // All items are written in one transaction. endTransaction in finally commits only if
    // setTransactionSuccessful was reached, so an exception partway rolls back every item.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDownloadItem.insert(downloadItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final DownloadItem... downloadItems) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE once per item; items with no stored row are skipped without error.
      __updateAdapterOfDownloadItem.handleMultiple(downloadItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DownloadItem... downloadItems) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each item's row by url; unknown urls are ignored.
      __deletionAdapterOfDownloadItem.handleMultiple(downloadItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    executeShared(__preparedStmtOfDelete);
  }

  @Override
  public void resetPlayingItems() {
    executeShared(__preparedStmtOfResetPlayingItems);
  }

  private void executeShared(final SharedSQLiteStatement statement) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement goes back to its slot even when the update throws.
    final SupportSQLiteStatement _stmt = statement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      statement.release(_stmt);
    }
  }

  @Override
  public DownloadItem getByUrl(final String url) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DownloadItem WHERE url = ? LIMIT 1", 1);
    // A null url binds NULL, and url = NULL is never true in SQL, so the result is then null.
    bindStringOrNull(_statement, 1, url);
    return queryFirst(_statement);
  }

  @Override
  public List<DownloadItem> getAllByArea(final String churchId, final String areaId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DownloadItem WHERE church_id = ? AND area_id = ?", 2);
    bindStringOrNull(_statement, 1, churchId);
    bindStringOrNull(_statement, 2, areaId);
    return queryList(_statement);
  }

  @Override
  public int countItemsInAreaWithStatus(final String churchId, final String areaId, final int[] statuses) {
    // For example, statuses {2, 3} build "... IN (?,?)" with four arguments: church, area, 2 and
    // 3.
    final RoomSQLiteQuery _statement = areaWithStatusQuery("SELECT COUNT(*) FROM DownloadItem WHERE church_id = ? AND area_id = ? AND download_status IN (", ")", churchId, areaId, statuses);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT(*) always yields one row; the 0 fallback covers an empty cursor.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      // The cursor is closed before the pooled statement is released.
      _statement.release();
    }
  }

  @Override
  public LiveData<DownloadItem> getDistinctByUrl(final String url, final String churchId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DownloadItem WHERE url = ? AND church_id = ? LIMIT 1", 2);
    bindStringOrNull(_statement, 1, url);
    bindStringOrNull(_statement, 2, churchId);
    // The statement stays bound for the LiveData's whole life, because each invalidation re-runs
    // it. It is released only in finalize, when the Callable is garbage collected. The false flag
    // means the query runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(TABLES, false, new Callable<DownloadItem>() {
      @Override
      public DownloadItem call() {
        // Emits null when no row matches.
        return readFirst(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<DownloadItem>> getItemsByAreaWithStatus(final String churchId, final String areaId, final int[] statuses) {
    return liveList(areaWithStatusQuery("SELECT * FROM DownloadItem WHERE church_id = ? AND area_id = ? AND download_status IN (", ") ORDER BY added_date DESC", churchId, areaId, statuses));
  }

  @Override
  public LiveData<List<DownloadItem>> loadLastPlayedItems(final String churchId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DownloadItem WHERE church_id = ? AND play_progress > 0 ORDER BY last_play_update DESC", 1);
    bindStringOrNull(_statement, 1, churchId);
    return liveList(_statement);
  }

  @Override
  public List<DownloadItem> gePlayedItems(final String churchId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DownloadItem WHERE church_id = ? AND play_progress > 0", 1);
    bindStringOrNull(_statement, 1, churchId);
    return queryList(_statement);
  }

  @Override
  public LiveData<List<DownloadItem>> loadAllByChurch(final String churchId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DownloadItem WHERE church_id = ? ORDER BY added_date DESC", 1);
    bindStringOrNull(_statement, 1, churchId);
    return liveList(_statement);
  }

  /** church_id and area_id first, then one placeholder per status between prefix and suffix. */
  private static RoomSQLiteQuery areaWithStatusQuery(final String prefix, final String suffix, final String churchId,
      final String areaId, final int[] statuses) {
    // A null array still gets one placeholder, bound to NULL, and download_status IN (NULL)
    // matches no row. An empty array builds "IN ()", which SQLite accepts and which also matches
    // no row. Either way, the count is 0 and the list is empty.
    final int _inputSize = statuses == null ? 1 : statuses.length;
    final StringBuilder _sql = new StringBuilder(prefix);
    for (int i = 0; i < _inputSize; i++) {
      _sql.append(i == 0 ? "?" : ",?");
    }
    _sql.append(suffix);
    // Argument count is 2 + n. For example, statuses {2, 3, 4} give five arguments, with the
    // statuses at 3, 4 and 5.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql.toString(), 2 + _inputSize);
    bindStringOrNull(_statement, 1, churchId);
    bindStringOrNull(_statement, 2, areaId);
    if (statuses == null) {
      _statement.bindNull(3);
    } else {
      // Statuses start after church_id (1) and area_id (2).
      int _argIndex = 3;
      for (int _item : statuses) {
        _statement.bindLong(_argIndex++, _item);
      }
    }
    return _statement;
  }

  private static void bindStringOrNull(final RoomSQLiteQuery statement, final int index, final String value) {
    // SQL NULL never equals anything, so a null id makes the query match no row.
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  private LiveData<List<DownloadItem>> liveList(final RoomSQLiteQuery _statement) {
    // Callers own the statement, which is released only through finalize, as in getDistinctByUrl.
    return __db.getInvalidationTracker().createLiveData(TABLES, false, new Callable<List<DownloadItem>>() {
      @Override
      public List<DownloadItem> call() {
        return readList(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private DownloadItem queryFirst(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    try {
      // The statement is released in finally, whether the read returns or throws.
      return readFirst(_statement);
    } finally {
      _statement.release();
    }
  }

  private List<DownloadItem> queryList(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    try {
      return readList(_statement);
    } finally {
      _statement.release();
    }
  }

  private DownloadItem readFirst(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Returns null on an empty result. Only the cursor is closed here; the statement belongs to
      // the caller, which may be a LiveData that re-runs it.
      return _cursor.moveToFirst() ? readDownloadItem(_cursor) : null;
    } finally {
      _cursor.close();
    }
  }

  private List<DownloadItem> readList(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized from the cursor's row count, so the list grows no further while filling.
      final List<DownloadItem> _result = new ArrayList<DownloadItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readDownloadItem(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  private static DownloadItem readDownloadItem(final Cursor _cursor) {
    // The constructor sets addedDate and lastUpdate to now and the status to NONE; the setters
    // below overwrite all of these with the stored values. Columns are looked up by name, so
    // SELECT * order does not matter, but a missing column throws.
    final DownloadItem _item = new DownloadItem(
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "url")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "church_id")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "area_id")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "item_id")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "title")));
    _item.setAddedDate(readDate(_cursor, "added_date"));
    _item.setDownloadManagerId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "download_manager_id")));
    _item.setDownloadStatus(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "download_status")));
    _item.setSize(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "size")));
    _item.setDownloadedBytes(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_bytes")));
    _item.setLastUpdate(readDate(_cursor, "last_update"));
    _item.setErrorCode(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode")));
    // Any nonzero value reads as true.
    _item.setPlaying(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "is_playing")) != 0);
    _item.setPlayDuration(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "play_duration")));
    _item.setPlayProgress(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "play_progress")));
    // A NULL column gives a null date, which the field allows.
    _item.setLastPlayUpdate(readDate(_cursor, "last_play_update"));
    return _item;
  }

  private static Date readDate(final Cursor _cursor, final String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, column);
    // NULL is passed through as null; any other value is read as a long and handed to the
    // converter.
    return DateTypeConverter.fromTimestamp(_cursor.isNull(_index) ? null : _cursor.getLong(_index));
  }
}
