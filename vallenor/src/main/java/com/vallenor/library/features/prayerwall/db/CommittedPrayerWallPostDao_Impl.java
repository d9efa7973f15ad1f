/*
 * Stores and queries CommittedPrayerWallPost rows, each holding a post id, a church id and an
 * integer commitedCache value, on top of a Room database. Writes go through an insert-or-replace
 * adapter, a delete adapter keyed on church and post id, or one of two reusable shared statements,
 * and each runs inside a transaction that is marked successful only if the statement returns
 * without throwing. Reads bind their arguments into a pooled RoomSQLiteQuery and run it through
 * DBUtil.query. They map cursor rows to entities by column name, then close the cursor and release
 * the query in a finally block. Every public operation first asserts that it is not called inside
 * a suspending transaction.
 */
package com.vallenor.library.features.prayerwall.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class CommittedPrayerWallPostDao_Impl implements CommittedPrayerWallPostDao {
  // The one database that all adapters, shared statements, queries and transactions below run
  // against.
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so a row that conflicts with an existing one on a unique key replaces
  // it instead of aborting the insert.
  private final EntityInsertionAdapter<CommittedPrayerWallPost> __insertionAdapterOfCommittedPrayerWallPost;

  // Matches rows on church_id and prayerwall_post_id of the given entity only, so its
  // commitedCache value plays no part in the delete.
  private final EntityDeletionOrUpdateAdapter<CommittedPrayerWallPost> __deletionAdapterOfCommittedPrayerWallPost;

  // Shared statements are compiled once and reused, so each use must acquire the statement and
  // release it afterwards.
  private final SharedSQLiteStatement __preparedStmtOfClearCommittedCache;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CommittedPrayerWallPostDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCommittedPrayerWallPost = new EntityInsertionAdapter<CommittedPrayerWallPost>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indices used below: 1 is the post id, 2 the church
        // id and 3 commitedCache.
        return "INSERT OR REPLACE INTO `CommittedPrayerWallPost` (`prayerwall_post_id`,`church_id`,`commitedCache`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommittedPrayerWallPost value) {
        // Null ids are bound as SQL NULL explicitly; bindString is only called with non-null
        // strings.
        if (value.prayerwallPostId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.prayerwallPostId);
        }
        if (value.churchId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.churchId);
        }
        // commitedCache is a primitive int, so it has no null case and is widened to long for
        // binding.
        stmt.bindLong(3, value.commitedCache);
      }
    };
    this.__deletionAdapterOfCommittedPrayerWallPost = new EntityDeletionOrUpdateAdapter<CommittedPrayerWallPost>(__db) {
      @Override
      public String createQuery() {
        // The church id is the first placeholder here, so the bind order is the reverse of the
        // insert adapter's.
        return "DELETE FROM `CommittedPrayerWallPost` WHERE `church_id` = ? AND `prayerwall_post_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommittedPrayerWallPost value) {
        if (value.churchId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.churchId);
        }
        if (value.prayerwallPostId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.prayerwallPostId);
        }
      }
    };
    this.__preparedStmtOfClearCommittedCache = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIKE makes the argument a pattern, so '%' or '_' in a church id act as wildcards, and
        // ASCII letters compare case-insensitively.
        final String _query = "UPDATE committedprayerwallpost SET commitedCache = 0 WHERE church_id LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM committedprayerwallpost";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final CommittedPrayerWallPost... committedPrayerWallPost) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities go in one transaction. If the second of three fails, setTransactionSuccessful
      // is skipped and endTransaction rolls back the first as well.
      __insertionAdapterOfCommittedPrayerWallPost.insert(committedPrayerWallPost);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CommittedPrayerWallPost committedPrayerWallPost) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so deleting a row that does not exist is a silent
      // no-op.
      __deletionAdapterOfCommittedPrayerWallPost.handle(committedPrayerWallPost);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int clearCommittedCache(final String church_id) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before binding and released in the finally block, so it returns to
    // the shared slot even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearCommittedCache.acquire();
    int _argIndex = 1;
    if (church_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, church_id);
    }
    __db.beginTransaction();
    try {
      // The count is the number of rows matched by the church pattern. A church with four rows
      // returns 4, even if some were already 0.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearCommittedCache.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The number of deleted rows is computed but ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public CommittedPrayerWallPost findById(final String churchId,
      final String prayerwall_post_id) {
    final String _sql = "SELECT * FROM committedprayerwallpost WHERE church_id LIKE ? AND prayerwall_post_id LIKE ?";
    // Room placeholders are 1-based, and this query reserves two of them.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Binding index 2 before index 1 has no effect on the result, because each value goes to its
    // own numbered placeholder.
    int _argIndex = 2;
    if (prayerwall_post_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, prayerwall_post_id);
    }
    _argIndex = 1;
    if (churchId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, churchId);
    }
    __db.assertNotSuspendingTransaction();
    // The query is run without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the order of SELECT * columns does not matter, but a
      // missing column throws.
      final int _cursorIndexOfPrayerwallPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "prayerwall_post_id");
      final int _cursorIndexOfChurchId = CursorUtil.getColumnIndexOrThrow(_cursor, "church_id");
      final int _cursorIndexOfCommitedCache = CursorUtil.getColumnIndexOrThrow(_cursor, "commitedCache");
      final CommittedPrayerWallPost _result;
      // Only the first matching row is used; with LIKE patterns several rows may match, and the
      // rest are ignored. No match yields null.
      if (_cursor.moveToFirst()) {
        final String _tmpPrayerwallPostId;
        if (_cursor.isNull(_cursorIndexOfPrayerwallPostId)) {
          _tmpPrayerwallPostId = null;
        } else {
          _tmpPrayerwallPostId = _cursor.getString(_cursorIndexOfPrayerwallPostId);
        }
        final String _tmpChurchId;
        if (_cursor.isNull(_cursorIndexOfChurchId)) {
          _tmpChurchId = null;
        } else {
          _tmpChurchId = _cursor.getString(_cursorIndexOfChurchId);
        }
        final int _tmpCommitedCache;
        _tmpCommitedCache = _cursor.getInt(_cursorIndexOfCommitedCache);
        _result = new CommittedPrayerWallPost(_tmpPrayerwallPostId,_tmpChurchId,_tmpCommitedCache);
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
  public Integer getCommittedPrayerWallPostCount(final String church_id,
      final String prayerwall_post_id) {
    // In LIKE, '*' is not a wildcard, so the second test only matches rows whose church_id is
    // literally "*". For rows (c1,p1), (*,p1) and (c2,p1), querying c1 and p1 counts 2.
    final String _sql = "SELECT COUNT(*) FROM committedprayerwallpost WHERE (church_id LIKE ? OR church_id LIKE '*') AND prayerwall_post_id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 2;
    if (prayerwall_post_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, prayerwall_post_id);
    }
    _argIndex = 1;
    if (church_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, church_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      // COUNT(*) yields exactly one non-null row, so a query with no matching rows returns 0
      // rather than null.
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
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
  public List<CommittedPrayerWallPost> getAll() {
    final String _sql = "SELECT * FROM committedprayerwallpost";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPrayerwallPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "prayerwall_post_id");
      final int _cursorIndexOfChurchId = CursorUtil.getColumnIndexOrThrow(_cursor, "church_id");
      final int _cursorIndexOfCommitedCache = CursorUtil.getColumnIndexOrThrow(_cursor, "commitedCache");
      // The list is presized to the cursor's row count so that adding rows does not regrow it.
      final List<CommittedPrayerWallPost> _result = new ArrayList<CommittedPrayerWallPost>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row. An empty table
      // gives an empty list, not null.
      while(_cursor.moveToNext()) {
        final CommittedPrayerWallPost _item;
        final String _tmpPrayerwallPostId;
        if (_cursor.isNull(_cursorIndexOfPrayerwallPostId)) {
          _tmpPrayerwallPostId = null;
        } else {
          _tmpPrayerwallPostId = _cursor.getString(_cursorIndexOfPrayerwallPostId);
        }
        final String _tmpChurchId;
        if (_cursor.isNull(_cursorIndexOfChurchId)) {
          _tmpChurchId = null;
        } else {
          _tmpChurchId = _cursor.getString(_cursorIndexOfChurchId);
        }
        final int _tmpCommitedCache;
        _tmpCommitedCache = _cursor.getInt(_cursorIndexOfCommitedCache);
        _item = new CommittedPrayerWallPost(_tmpPrayerwallPostId,_tmpChurchId,_tmpCommitedCache);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CommittedPrayerWallPost> loadAllByChurch(final String church_id) {
    // The church id is a LIKE pattern here as well, so wildcard characters in it can return rows
    // from several churches.
    final String _sql = "SELECT * FROM committedprayerwallpost WHERE church_id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (church_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, church_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPrayerwallPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "prayerwall_post_id");
      final int _cursorIndexOfChurchId = CursorUtil.getColumnIndexOrThrow(_cursor, "church_id");
      final int _cursorIndexOfCommitedCache = CursorUtil.getColumnIndexOrThrow(_cursor, "commitedCache");
      final List<CommittedPrayerWallPost> _result = new ArrayList<CommittedPrayerWallPost>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CommittedPrayerWallPost _item;
        final String _tmpPrayerwallPostId;
        if (_cursor.isNull(_cursorIndexOfPrayerwallPostId)) {
          _tmpPrayerwallPostId = null;
        } else {
          _tmpPrayerwallPostId = _cursor.getString(_cursorIndexOfPrayerwallPostId);
        }
        final String _tmpChurchId;
        if (_cursor.isNull(_cursorIndexOfChurchId)) {
          _tmpChurchId = null;
        } else {
          _tmpChurchId = _cursor.getString(_cursorIndexOfChurchId);
        }
        final int _tmpCommitedCache;
        _tmpCommitedCache = _cursor.getInt(_cursorIndexOfCommitedCache);
        _item = new CommittedPrayerWallPost(_tmpPrayerwallPostId,_tmpChurchId,_tmpCommitedCache);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getAllCommitedIdsByChurch(final String church_id) {
    final String _sql = "SELECT prayerwall_post_id FROM committedprayerwallpost WHERE church_id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (church_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, church_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Index 0 is the only selected column, prayerwall_post_id. Null ids are kept in the list
        // as null entries.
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
}
