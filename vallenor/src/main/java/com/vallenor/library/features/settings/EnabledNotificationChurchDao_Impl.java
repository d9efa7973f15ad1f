/*
 * Stores and reads EnabledNotificationChurch rows through Room, one row per master church id, with
 * a used counter and a set of enabled church ids. The set is flattened to a single text column by
 * StringSetTypeConverter on every write and expanded back on every read. Insert, update and delete
 * each run a prepared statement inside a database transaction, and the two queries map cursor
 * columns back into new entity objects by column name.
 */
package com.vallenor.library.features.settings;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.vallenor.library.util.room.StringSetTypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Every write method begins a transaction, calls setTransactionSuccessful only after the statement
 * succeeds, and ends it in finally, so a thrown exception rolls the write back.
 */
public final class EnabledNotificationChurchDao_Impl implements EnabledNotificationChurchDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EnabledNotificationChurch> __insertionAdapterOfEnabledNotificationChurch;

  /**
   * One converter instance serves insert, update and both queries, so the text written to
   * enabled_churches is always produced and read by the same pair of methods.
   */
  private final StringSetTypeConverter __stringSetTypeConverter = new StringSetTypeConverter();

  private final EntityDeletionOrUpdateAdapter<EnabledNotificationChurch> __deletionAdapterOfEnabledNotificationChurch;

  private final EntityDeletionOrUpdateAdapter<EnabledNotificationChurch> __updateAdapterOfEnabledNotificationChurch;

  /**
   * Holds one compiled DELETE that deleteAll borrows with acquire and hands back with release,
   * instead of compiling it on each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public EnabledNotificationChurchDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE makes a conflicting row be replaced instead of failing the insert, which lets
    // callers save a changed record through insertAll.
    this.__insertionAdapterOfEnabledNotificationChurch = new EntityInsertionAdapter<EnabledNotificationChurch>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `EnabledNotificationChurch` (`master_church_id`,`used_counter`,`enabled_churches`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EnabledNotificationChurch value) {
        // Parameter positions 1 to 3 follow the column order in the INSERT text; a null id is
        // bound as SQL NULL rather than skipped.
        if (value.getMasterChurchId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMasterChurchId());
        }
        // The counter is a primitive int, so it is never NULL in the row.
        stmt.bindLong(2, value.getUsedCounter());
        // A null from the converter becomes a NULL column; otherwise the set is stored as the
        // converter's single string.
        final String _tmp = __stringSetTypeConverter.fromStringSet(value.getEnabledChurches());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__deletionAdapterOfEnabledNotificationChurch = new EntityDeletionOrUpdateAdapter<EnabledNotificationChurch>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so a delete matches on master_church_id alone and ignores the
        // other fields of the passed object.
        return "DELETE FROM `EnabledNotificationChurch` WHERE `master_church_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EnabledNotificationChurch value) {
        if (value.getMasterChurchId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMasterChurchId());
        }
      }
    };
    this.__updateAdapterOfEnabledNotificationChurch = new EntityDeletionOrUpdateAdapter<EnabledNotificationChurch>(__db) {
      @Override
      public String createQuery() {
        // Parameters 1 and 4 both receive the same id, so an update can never change a row's id;
        // if no row has that id nothing is changed. OR ABORT makes a constraint conflict fail the
        // statement.
        return "UPDATE OR ABORT `EnabledNotificationChurch` SET `master_church_id` = ?,`used_counter` = ?,`enabled_churches` = ? WHERE `master_church_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EnabledNotificationChurch value) {
        if (value.getMasterChurchId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMasterChurchId());
        }
        stmt.bindLong(2, value.getUsedCounter());
        final String _tmp = __stringSetTypeConverter.fromStringSet(value.getEnabledChurches());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // Fills the WHERE parameter, taken from the same getter as parameter 1.
        if (value.getMasterChurchId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMasterChurchId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no parameters, which is what allows one compiled statement to be shared between
        // calls.
        final String _query = "DELETE FROM EnabledNotificationChurch";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list because the only converter is constructed directly in the field above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final EnabledNotificationChurch... churches) {
    // Room's guard against running this blocking call inside a coroutine-based transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every vararg record is written in this one transaction, so either all of them are saved or
      // none is.
      __insertionAdapterOfEnabledNotificationChurch.insert(churches);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final EnabledNotificationChurch church) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count from handle is discarded, so deleting a record that has no row
      // passes silently.
      __deletionAdapterOfEnabledNotificationChurch.handle(church);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final EnabledNotificationChurch church) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfEnabledNotificationChurch.handle(church);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back to the shared holder even if the DELETE throws.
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
  public EnabledNotificationChurch findByMasterChurch(final String masterChurch) {
    // LIKE treats % and _ in the argument as wildcards and matches ASCII letters without regard to
    // case. A null argument binds NULL, which LIKE never matches, so the method then returns null.
    final String _sql = "SELECT * FROM EnabledNotificationChurch WHERE master_church_id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (masterChurch == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, masterChurch);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query without a cancellation signal; the cursor and pooled statement are both
    // released in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter; a missing
      // column throws.
      final int _cursorIndexOfMasterChurchId = CursorUtil.getColumnIndexOrThrow(_cursor, "master_church_id");
      final int _cursorIndexOfUsedCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "used_counter");
      final int _cursorIndexOfEnabledChurches = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled_churches");
      final EnabledNotificationChurch _result;
      // Only the first matching row is read; any further matches are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpMasterChurchId;
        if (_cursor.isNull(_cursorIndexOfMasterChurchId)) {
          _tmpMasterChurchId = null;
        } else {
          _tmpMasterChurchId = _cursor.getString(_cursorIndexOfMasterChurchId);
        }
        final int _tmpUsedCounter;
        // A NULL counter would read as 0 here.
        _tmpUsedCounter = _cursor.getInt(_cursorIndexOfUsedCounter);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfEnabledChurches)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfEnabledChurches);
        }
        final Set<String> _tmpEnabledChurches;
        // Receives null when the column is NULL, so the converter decides what set, if any, the
        // entity gets.
        _tmpEnabledChurches = __stringSetTypeConverter.toStringSet(_tmp);
        _result = new EnabledNotificationChurch(_tmpMasterChurchId,_tmpUsedCounter,_tmpEnabledChurches);
      } else {
        // No matching row yields null; callers test for this to decide between creating and
        // changing a record.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EnabledNotificationChurch> getAll() {
    final String _sql = "SELECT * FROM EnabledNotificationChurch";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMasterChurchId = CursorUtil.getColumnIndexOrThrow(_cursor, "master_church_id");
      final int _cursorIndexOfUsedCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "used_counter");
      final int _cursorIndexOfEnabledChurches = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled_churches");
      // The list is sized to the row count up front, and rows are added in cursor order.
      final List<EnabledNotificationChurch> _result = new ArrayList<EnabledNotificationChurch>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EnabledNotificationChurch _item;
        final String _tmpMasterChurchId;
        if (_cursor.isNull(_cursorIndexOfMasterChurchId)) {
          _tmpMasterChurchId = null;
        } else {
          _tmpMasterChurchId = _cursor.getString(_cursorIndexOfMasterChurchId);
        }
        final int _tmpUsedCounter;
        _tmpUsedCounter = _cursor.getInt(_cursorIndexOfUsedCounter);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfEnabledChurches)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfEnabledChurches);
        }
        final Set<String> _tmpEnabledChurches;
        _tmpEnabledChurches = __stringSetTypeConverter.toStringSet(_tmp);
        _item = new EnabledNotificationChurch(_tmpMasterChurchId,_tmpUsedCounter,_tmpEnabledChurches);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
