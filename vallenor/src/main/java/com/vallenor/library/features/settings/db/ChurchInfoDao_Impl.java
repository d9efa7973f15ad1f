/*
 * Implements ChurchInfoDao on a RoomDatabase with SQL written out by hand. The insert and update
 * adapters share bindChurchInfo, so both write the four columns in one order. Reads share
 * readChurchInfo, which turns a cursor row back into a ChurchInfo. Dates go through
 * DateTypeConverter as nullable longs and the group set through one StringSetTypeConverter
 * instance as nullable text. Every write runs in its own transaction, committed only when no
 * exception is thrown.
 */
package com.vallenor.library.features.settings.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.vallenor.library.util.room.DateTypeConverter;
import com.vallenor.library.util.room.StringSetTypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Room DAO for ChurchInfo rows, written in the form room-compiler 2.6.1 generates. Dates are
 * stored as epoch milliseconds, the enabled-group set as one text column.
 */
public final class ChurchInfoDao_Impl implements ChurchInfoDao {
  /**
   * Each statement and cursor in this class is opened on this database.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChurchInfo> __insertionAdapterOfChurchInfo;

  /**
   * One converter instance serves every read and write of the enabled_groups column.
   */
  private final StringSetTypeConverter __stringSetTypeConverter = new StringSetTypeConverter();

  /**
   * Builds the UPDATE keyed on church_id; the row count it changes is not returned to callers.
   */
  private final EntityDeletionOrUpdateAdapter<ChurchInfo> __updateAdapterOfChurchInfo;

  /**
   * Holds the compiled DELETE statement so deleteAll can reuse it instead of preparing it on each
   * call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ChurchInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means inserting an existing church_id swaps the whole row for the new
    // values.
    this.__insertionAdapterOfChurchInfo = new EntityInsertionAdapter<ChurchInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ChurchInfo` (`church_id`,`last_notification`,`enabled_groups`,`last_photo_update`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChurchInfo value) {
        bindChurchInfo(stmt, value);
      }
    };
    // UPDATE OR ABORT rolls the statement back if it breaks a constraint. A ChurchInfo whose
    // church_id has no row changes nothing.
    this.__updateAdapterOfChurchInfo = new EntityDeletionOrUpdateAdapter<ChurchInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ChurchInfo` SET `church_id` = ?,`last_notification` = ?,`enabled_groups` = ?,`last_photo_update` = ? WHERE `church_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChurchInfo value) {
        bindChurchInfo(stmt, value);
        // Parameter 5 is the WHERE key, bound after the four SET values. Because the same id is
        // also written to SET, church_id itself is left unchanged.
        if (value.getChurchId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getChurchId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ChurchInfo";
        return _query;
      }
    };
  }

  /** Binds the four columns in the order of the INSERT and of the SET list. */
  private void bindChurchInfo(SupportSQLiteStatement stmt, ChurchInfo value) {
    if (value.getChurchId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getChurchId());
    }
    // A null Date is bound as SQL NULL rather than as a number.
    final Long _tmp = DateTypeConverter.dateToTimestamp(value.getLastNotification());
    if (_tmp == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindLong(2, _tmp);
    }
    // A null group set is stored as NULL, and readChurchInfo turns that back into whatever
    // toStringSet returns for null.
    final String _tmp_1 = __stringSetTypeConverter.fromStringSet(value.getEnabledGroups());
    if (_tmp_1 == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, _tmp_1);
    }
    final Long _tmp_2 = DateTypeConverter.dateToTimestamp(value.getLastPhotoUpdate());
    if (_tmp_2 == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindLong(4, _tmp_2);
    }
  }

  /**
   * The converters are created directly in this class, so no converter instances have to be
   * supplied from outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final ChurchInfo... churchInfo) {
    // Blocking calls like this one must not run inside a suspending Room transaction; the
    // assertion fails fast there.
    __db.assertNotSuspendingTransaction();
    // All varargs rows are written in one transaction, so a failure part way leaves none of them
    // stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChurchInfo.insert(churchInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ChurchInfo churchInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfChurchInfo.handle(churchInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The pooled statement is taken before the transaction and always handed back in the finally
    // block, even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public ChurchInfo findByChurch(final String churchId) {
    final String _sql = "SELECT * FROM ChurchInfo WHERE church_id = ?";
    // The pooled query is sized for one argument and released in the finally block after the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL, and in SQL "church_id = NULL" matches no row, so
    // findByChurch(null) returns null.
    if (churchId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, churchId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ChurchInfo _result;
      // church_id is the primary key, so at most one row matches; an empty cursor yields null.
      if(_cursor.moveToFirst()) {
        _result = readChurchInfo(_cursor);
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
  public List<ChurchInfo> getAll() {
    final String _sql = "SELECT * FROM ChurchInfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized to the row count up front, so filling it does not grow the array.
      final List<ChurchInfo> _result = new ArrayList<ChurchInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(readChurchInfo(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private ChurchInfo readChurchInfo(final Cursor _cursor) {
    // Columns are found by name, so the order of SELECT * does not matter. A missing column throws
    // instead of reading the wrong data.
    final int _cursorIndexOfChurchId = CursorUtil.getColumnIndexOrThrow(_cursor, "church_id");
    final int _cursorIndexOfLastNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "last_notification");
    final int _cursorIndexOfEnabledGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled_groups");
    final int _cursorIndexOfLastPhotoUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_photo_update");
    final String _tmpChurchId;
    if (_cursor.isNull(_cursorIndexOfChurchId)) {
      _tmpChurchId = null;
    } else {
      _tmpChurchId = _cursor.getString(_cursorIndexOfChurchId);
    }
    final Long _tmp;
    // isNull is checked first, so a NULL timestamp becomes a null Date instead of a number read
    // from an empty column.
    if (_cursor.isNull(_cursorIndexOfLastNotification)) {
      _tmp = null;
    } else {
      _tmp = _cursor.getLong(_cursorIndexOfLastNotification);
    }
    final Date _tmpLastNotification = DateTypeConverter.fromTimestamp(_tmp);
    final String _tmp_1;
    if (_cursor.isNull(_cursorIndexOfEnabledGroups)) {
      _tmp_1 = null;
    } else {
      _tmp_1 = _cursor.getString(_cursorIndexOfEnabledGroups);
    }
    // The converter returns a mutable set, which callers add group ids to.
    final Set<String> _tmpEnabledGroups = __stringSetTypeConverter.toStringSet(_tmp_1);
    final Long _tmp_2;
    if (_cursor.isNull(_cursorIndexOfLastPhotoUpdate)) {
      _tmp_2 = null;
    } else {
      _tmp_2 = _cursor.getLong(_cursorIndexOfLastPhotoUpdate);
    }
    final Date _tmpLastPhotoUpdate = DateTypeConverter.fromTimestamp(_tmp_2);
    // The arguments follow the ChurchInfo constructor order: id, last notification, groups, last
    // photo update.
    return new ChurchInfo(_tmpChurchId,_tmpLastNotification,_tmpEnabledGroups,_tmpLastPhotoUpdate);
  }
}
