/*
 * Implements the note DAO directly on the RoomDatabase. Inserts go through an insertion adapter
 * that binds url and note into an INSERT OR REPLACE. Deletion reuses one shared prepared
 * statement. Both reads run a query and turn each cursor row into a SavedNote through readNote.
 * Every call first asserts it is not inside a suspending transaction. Writes run in a transaction
 * that is marked successful only after the statement completes, so a throw leaves the change
 * rolled back.
 */
package com.vallenor.library.features.notes.db;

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
 * Room DAO for SavedNote rows in table Note, written in the form room-compiler 2.6.1 generates.
 */
public final class SavedNoteDao_Impl implements SavedNoteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SavedNote> __insertionAdapterOfSavedNote;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SavedNoteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSavedNote = new EntityInsertionAdapter<SavedNote>(__db) {
      @Override
      public String createQuery() {
        // A note saved again for the same url replaces the earlier one.
        return "INSERT OR REPLACE INTO `Note` (`url`,`note`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SavedNote value) {
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
        if (value.getNote() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNote());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Note";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final SavedNote... notes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All notes of one call are written in one transaction, so a failure partway through leaves
      // none of them stored.
      __insertionAdapterOfSavedNote.insert(notes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally, so it is
    // handed back even when the delete throws.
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
  public List<SavedNote> getAll() {
    final String _sql = "SELECT * FROM Note";
    // Acquired with zero bind arguments, and released in finally together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false and null mean the cursor is not copied and the query has no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws.
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      // The list is sized to the row count; an empty table gives an empty list, not null.
      final List<SavedNote> _result = new ArrayList<SavedNote>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(readNote(_cursor, _cursorIndexOfUrl, _cursorIndexOfNote));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SavedNote loadById(final String url) {
    final String _sql = "SELECT * FROM Note WHERE url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null url matches no row, since url = NULL is never true.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final SavedNote _result;
      // url is the primary key, so at most one row matches; no match returns null.
      if(_cursor.moveToFirst()) {
        _result = readNote(_cursor, _cursorIndexOfUrl, _cursorIndexOfNote);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads the row at the cursor's current position into a new SavedNote; a NULL column becomes a
   * null string.
   */
  private static SavedNote readNote(final Cursor _cursor, final int _cursorIndexOfUrl,
      final int _cursorIndexOfNote) {
    final String _tmpUrl;
    if (_cursor.isNull(_cursorIndexOfUrl)) {
      _tmpUrl = null;
    } else {
      _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
    }
    final String _tmpNote;
    if (_cursor.isNull(_cursorIndexOfNote)) {
      _tmpNote = null;
    } else {
      _tmpNote = _cursor.getString(_cursorIndexOfNote);
    }
    return new SavedNote(_tmpUrl,_tmpNote);
  }
}
