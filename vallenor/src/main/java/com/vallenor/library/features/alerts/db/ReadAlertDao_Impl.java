/*
 * Carries out ReadAlertDao on a RoomDatabase, binding statement arguments by position. Each write
 * (insert, delete per church, delete all) runs in its own transaction; reads run a cursor query
 * and return plain objects or id lists. The insert and both delete statements are set up once in
 * the constructor and acquired on each call, while each read acquires a pooled RoomSQLiteQuery and
 * releases it, with its cursor, in a finally block. The two flags travel as 0/1 integers in both
 * directions.
 */
package com.vallenor.library.features.alerts.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for ReadAlert rows, written in the form room-compiler 2.6.1 generates. The two flags
 * are stored as 0/1 integers.
 */
public final class ReadAlertDao_Impl implements ReadAlertDao {
  /**
   * The database every statement runs on and whose transactions wrap the writes.
   */
  private final RoomDatabase __db;

  /**
   * Binds one ReadAlert to the four placeholders; insert with an array runs it once per element.
   */
  private final EntityInsertionAdapter<ReadAlert> __insertionAdapterOfReadAlert;

  /**
   * Set up once and shared between calls through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByChurch;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ReadAlertDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReadAlert = new EntityInsertionAdapter<ReadAlert>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE carries the REPLACE strategy: a row with the same church_id and alert_id
        // primary key is removed and the new one inserted.
        return "INSERT OR REPLACE INTO `ReadAlert` (`church_id`,`alert_id`,`is_read`,`is_archived`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadAlert value) {
        // Positions 1 to 4 follow the column order of the INSERT above; a null id is bound as SQL
        // NULL.
        if (value.getChurchId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChurchId());
        }
        if (value.getAlertId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAlertId());
        }
        // true is stored as 1 and false as 0, the values getReadIds and getArchivedIds test for.
        stmt.bindLong(3, value.isRead() ? 1 : 0);
        stmt.bindLong(4, value.isArchived() ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteByChurch = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ReadAlert WHERE church_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ReadAlert";
        return _query;
      }
    };
  }

  /**
   * No type converters are needed, as every column is a String or a 0/1 integer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final ReadAlert... readAlerts) {
    // Room rejects this blocking call inside a suspending transaction. The explicit transaction
    // makes the whole vararg batch commit or roll back together, so the rows restoreAlertsRead
    // passes land all at once.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReadAlert.insert(readAlerts);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only when setTransactionSuccessful was reached; an exception skips
      // it, and the batch rolls back.
      __db.endTransaction();
    }
  }

  @Override
  public ReadAlert findById(final String churchId, final String alertId) {
    final String _sql = "SELECT * FROM ReadAlert WHERE church_id = ? AND alert_id = ?";
    // Taken from Room's pool with room for two arguments and released in finally, so the pool gets
    // it back even when reading throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (churchId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, churchId);
    }
    _argIndex = 2;
    if (alertId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, alertId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are found by name once, before reading; a missing column throws instead of
      // reading the wrong one.
      final int _cursorIndexOfChurchId = CursorUtil.getColumnIndexOrThrow(_cursor, "church_id");
      final int _cursorIndexOfAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "alert_id");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
      final int _cursorIndexOfIsArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "is_archived");
      final ReadAlert _result;
      // Only the first row is read, since the (church_id, alert_id) primary key allows at most one
      // match; no row gives null, which callers take as no stored state.
      if(_cursor.moveToFirst()) {
        final String _tmpChurchId;
        if (_cursor.isNull(_cursorIndexOfChurchId)) {
          _tmpChurchId = null;
        } else {
          _tmpChurchId = _cursor.getString(_cursorIndexOfChurchId);
        }
        final String _tmpAlertId;
        if (_cursor.isNull(_cursorIndexOfAlertId)) {
          _tmpAlertId = null;
        } else {
          _tmpAlertId = _cursor.getString(_cursorIndexOfAlertId);
        }
        // Any non-zero integer reads as true.
        final boolean _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead) != 0;
        final boolean _tmpIsArchived = _cursor.getInt(_cursorIndexOfIsArchived) != 0;
        _result = new ReadAlert(_tmpChurchId, _tmpAlertId, _tmpIsRead, _tmpIsArchived);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getReadIds(final String churchId) {
    // Both id lists share queryIds and differ only in the flag column tested.
    return queryIds("SELECT alert_id FROM ReadAlert WHERE church_id = ? AND is_read = 1", churchId);
  }

  @Override
  public List<String> getArchivedIds(final String churchId) {
    return queryIds("SELECT alert_id FROM ReadAlert WHERE church_id = ? AND is_archived = 1", churchId);
  }

  private List<String> queryIds(final String _sql, final String churchId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (churchId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, churchId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized to the row count at the start; no rows give an empty list, not null.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Column 0 is alert_id, the only column selected.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByChurch(final String churchId) {
    __db.assertNotSuspendingTransaction();
    // The statement is shared between calls, so the church id is bound again each time.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByChurch.acquire();
    int _argIndex = 1;
    if (churchId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, churchId);
    }
    __db.beginTransaction();
    try {
      // Removes every row of that church; a church with no rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally so the shared statement can be acquired again after a failure.
      __preparedStmtOfDeleteByChurch.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Empties the whole table, for all churches.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
