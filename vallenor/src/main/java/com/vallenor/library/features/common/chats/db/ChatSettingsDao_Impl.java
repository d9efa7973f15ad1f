/*
 * Implements ChatSettingsDao on a RoomDatabase. The constructor prepares one statement adapter
 * each for insert, update and delete, plus a shared DELETE-all statement. Every write runs in its
 * own transaction, so it either completes or rolls back. Reads bind their arguments into pooled
 * queries and turn each cursor row into a ChatSettings through readChatSettings. Writes and reads
 * pass mutedUntil through the same converter instance.
 */
package com.vallenor.library.features.common.chats.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.vallenor.library.util.room.ZonedDateTimeConverter;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for ChatSettings rows, written in the form room-compiler 2.6.1 generates. mutedUntil is
 * stored as ISO text through ZonedDateTimeConverter, allowMentions as 0/1.
 */
public final class ChatSettingsDao_Impl implements ChatSettingsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChatSettings> __insertionAdapterOfChatSettings;

  private final ZonedDateTimeConverter __zonedDateTimeConverter = new ZonedDateTimeConverter();

  private final EntityDeletionOrUpdateAdapter<ChatSettings> __deletionAdapterOfChatSettings;

  private final EntityDeletionOrUpdateAdapter<ChatSettings> __updateAdapterOfChatSettings;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ChatSettingsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatSettings = new EntityInsertionAdapter<ChatSettings>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row with an existing key take the old row's place instead of failing.
        return "INSERT OR REPLACE INTO `ChatSettings` (`chatClient`,`chatId`,`organizationId`,`churchId`,`mutedFor`,`mutedUntil`,`allowMentions`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatSettings value) {
        bindChatSettings(stmt, value);
      }
    };
    this.__deletionAdapterOfChatSettings = new EntityDeletionOrUpdateAdapter<ChatSettings>(__db) {
      @Override
      public String createQuery() {
        // Only the key columns identify the row, so the other fields of the passed object don't
        // matter for deletion.
        return "DELETE FROM `ChatSettings` WHERE `chatClient` = ? AND `chatId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatSettings value) {
        stmt.bindString(1, value.getChatClient());
        stmt.bindString(2, value.getChatId());
      }
    };
    this.__updateAdapterOfChatSettings = new EntityDeletionOrUpdateAdapter<ChatSettings>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 7 take the new values and 8 and 9 the key to match. Both come from the
        // same object, so update can't change a row's key. With no matching row nothing is
        // written, and OR ABORT rolls back the statement on a constraint error.
        return "UPDATE OR ABORT `ChatSettings` SET `chatClient` = ?,`chatId` = ?,`organizationId` = ?,`churchId` = ?,`mutedFor` = ?,`mutedUntil` = ?,`allowMentions` = ? WHERE `chatClient` = ? AND `chatId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatSettings value) {
        bindChatSettings(stmt, value);
        stmt.bindString(8, value.getChatClient());
        stmt.bindString(9, value.getChatId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ChatSettings";
        return _query;
      }
    };
  }

  /** Binds the seven columns in the order of the INSERT and of the SET list. */
  private void bindChatSettings(SupportSQLiteStatement stmt, ChatSettings value) {
    stmt.bindString(1, value.getChatClient());
    stmt.bindString(2, value.getChatId());
    stmt.bindString(3, value.getOrganizationId());
    stmt.bindString(4, value.getChurchId());
    stmt.bindLong(5, value.getMutedFor());
    final String _tmp = __zonedDateTimeConverter.fromZonedDateTime(value.getMutedUntil());
    // A null mutedUntil, or one the converter turns into null, is stored as SQL NULL.
    if (_tmp == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, _tmp);
    }
    // Booleans are stored as integers: true is 1, false is 0.
    final int _tmp_1 = value.getAllowMentions() ? 1 : 0;
    stmt.bindLong(7, _tmp_1);
  }

  /**
   * The database doesn't have to supply any converter; the one used here is created directly.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final ChatSettings... chatSettings) {
    // Room's guard that this blocking call isn't made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All passed rows are inserted in one transaction; if any insert throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back every row.
      __insertionAdapterOfChatSettings.insert(chatSettings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ChatSettings chatSettings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the count of rows changed; it's ignored, so updating a missing row passes
      // silently.
      __updateAdapterOfChatSettings.handle(chatSettings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ChatSettings chatSettings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfChatSettings.handle(chatSettings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired here and released in finally, after the transaction ends,
    // so later calls can reuse it.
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
  public ChatSettings findByChat(final String chatClient, final String chatId) {
    final String _sql = "SELECT * FROM ChatSettings WHERE chatClient = ? AND chatId = ?";
    // Takes a pooled query with two argument slots; bind positions start at 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, chatClient);
    _argIndex = 2;
    _statement.bindString(_argIndex, chatId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ChatSettings _result;
      // Only the first row is read; no row gives null.
      if(_cursor.moveToFirst()) {
        _result = readChatSettings(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are both freed even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChatSettings> loadAllByChurch(final String churchId) {
    final String _sql = "SELECT * FROM ChatSettings WHERE churchId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, churchId);
    return readAll(_statement);
  }

  @Override
  public List<ChatSettings> getAll() {
    final String _sql = "SELECT * FROM ChatSettings";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return readAll(_statement);
  }

  private List<ChatSettings> readAll(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Presizes the list to the row count; an empty result gives an empty list, never null.
      final List<ChatSettings> _result = new ArrayList<ChatSettings>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(readChatSettings(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private ChatSettings readChatSettings(final Cursor _cursor) {
    // Column indexes are looked up by name for each row; a missing column throws.
    final int _cursorIndexOfChatClient = CursorUtil.getColumnIndexOrThrow(_cursor, "chatClient");
    final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
    final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organizationId");
    final int _cursorIndexOfChurchId = CursorUtil.getColumnIndexOrThrow(_cursor, "churchId");
    final int _cursorIndexOfMutedFor = CursorUtil.getColumnIndexOrThrow(_cursor, "mutedFor");
    final int _cursorIndexOfMutedUntil = CursorUtil.getColumnIndexOrThrow(_cursor, "mutedUntil");
    final int _cursorIndexOfAllowMentions = CursorUtil.getColumnIndexOrThrow(_cursor, "allowMentions");
    final String _tmpChatClient = _cursor.getString(_cursorIndexOfChatClient);
    final String _tmpChatId = _cursor.getString(_cursorIndexOfChatId);
    final String _tmpOrganizationId = _cursor.getString(_cursorIndexOfOrganizationId);
    final String _tmpChurchId = _cursor.getString(_cursorIndexOfChurchId);
    final int _tmpMutedFor = _cursor.getInt(_cursorIndexOfMutedFor);
    final String _tmp;
    // A NULL mutedUntil is passed to the converter as null rather than read as a string.
    if (_cursor.isNull(_cursorIndexOfMutedUntil)) {
      _tmp = null;
    } else {
      _tmp = _cursor.getString(_cursorIndexOfMutedUntil);
    }
    final ZonedDateTime _tmpMutedUntil = __zonedDateTimeConverter.toZonedDateTime(_tmp);
    // Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
    final boolean _tmpAllowMentions = _cursor.getInt(_cursorIndexOfAllowMentions) != 0;
    // Arguments follow the constructor's order, which matches the column order used when binding.
    return new ChatSettings(_tmpChatClient,_tmpChatId,_tmpOrganizationId,_tmpChurchId,_tmpMutedFor,_tmpMutedUntil,_tmpAllowMentions);
  }
}
