/*
 * Implements the DAO on a RoomDatabase with SQLite statements. Inserts go through an insertion
 * adapter, the lookup through a pooled query, and deleteAll through one shared prepared statement.
 * Each write runs in its own transaction that ends in a finally block, so a statement that throws
 * is not committed. All three methods are blocking and check that they are not inside a suspending
 * transaction.
 */
package com.vallenor.library.features.multicampus.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * Room DAO for InitializedMulticampus rows, written in the form room-compiler 2.6.1 generates.
 */
public final class InitializedMulticampusDao_Impl implements InitializedMulticampusDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<InitializedMulticampus> __insertionAdapterOfInitializedMulticampus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public InitializedMulticampusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInitializedMulticampus = new EntityInsertionAdapter<InitializedMulticampus>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites the row for a church already flagged instead of failing on
        // the primary key.
        return "INSERT OR REPLACE INTO `InitializedMulticampus` (`church_id`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InitializedMulticampus value) {
        if (value.getChurchId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChurchId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM InitializedMulticampus";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final InitializedMulticampus... initializedMulticampus) {
    // All the vararg rows are inserted in one transaction, so they are stored together or not at
    // all.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfInitializedMulticampus.insert(initializedMulticampus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public InitializedMulticampus findByChurch(final String churchId) {
    final String _sql = "SELECT * FROM InitializedMulticampus WHERE church_id = ?";
    // The query object comes from a shared pool and is released in finally once the cursor is
    // closed.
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
      final int _cursorIndexOfChurchId = CursorUtil.getColumnIndexOrThrow(_cursor, "church_id");
      final InitializedMulticampus _result;
      // Only the first row is read; church_id is the primary key, so at most one row matches.
      if(_cursor.moveToFirst()) {
        final String _tmpChurchId;
        if (_cursor.isNull(_cursorIndexOfChurchId)) {
          _tmpChurchId = null;
        } else {
          _tmpChurchId = _cursor.getString(_cursorIndexOfChurchId);
        }
        _result = new InitializedMulticampus(_tmpChurchId);
      } else {
        // No row means no campus has been chosen; MulticampusUtils reads null as not initialized.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally, so it is
    // available for reuse even if the delete throws.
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
}
