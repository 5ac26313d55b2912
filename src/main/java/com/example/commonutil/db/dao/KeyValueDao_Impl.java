/*
 * Carries out KeyValueDao on a RoomDatabase. insert binds every KeyValue field into an INSERT OR
 * REPLACE statement inside a transaction, and get runs the keyed SELECT and copies the first row's
 * columns into a new KeyValue. Array fields pass through Converters to JSON text on the way in and
 * back on the way out. The column order in the statement, the bind indexes and the column names
 * read in get must stay in step with the KeyValue fields.
 */
package com.example.commonutil.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.example.commonutil.db.Converters;
import com.example.commonutil.db.entity.KeyValue;

/**
 * Written in the form Room's compiler gives KeyValueDao (it does not run in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class KeyValueDao_Impl implements KeyValueDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<KeyValue> __insertionAdapterOfKeyValue;

  public KeyValueDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Built once per DAO and reused for every insert.
    this.__insertionAdapterOfKeyValue = new EntityInsertionAdapter<KeyValue>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE, together with the unique index on key, deletes any row holding the same key
        // before inserting, so a key keeps one row. nullif(?, 0) turns an id of 0 into NULL, which
        // makes SQLite pick a new rowid; a fresh KeyValue with id 0 therefore gets an assigned id,
        // while a nonzero id is kept.
        return "INSERT OR REPLACE INTO `kv` (`key`,`valueString`,`valueBoolean`,`valueDouble`,`valueFloat`,`valueLong`,`valueInt`,`valueStringArray`,`valueDoubleArray`,`valueFloatArray`,`valueLongArray`,`valueIntArray`,`groupId`,`id`,`time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KeyValue value) {
        bindString(stmt, 1, value.key);
        bindString(stmt, 2, value.valueString);
        // Booleans are stored as 1 or 0, and get maps any nonzero value back to true.
        stmt.bindLong(3, value.valueBoolean ? 1 : 0);
        stmt.bindDouble(4, value.valueDouble);
        // The float is widened to double for binding and read back with getFloat.
        stmt.bindDouble(5, value.valueFloat);
        stmt.bindLong(6, value.valueLong);
        stmt.bindLong(7, value.valueInt);
        // Converters return null for a null array, and bindString turns that into SQL NULL.
        bindString(stmt, 8, Converters.fromStringArray(value.valueStringArray));
        bindString(stmt, 9, Converters.fromDoubleArray(value.valueDoubleArray));
        bindString(stmt, 10, Converters.fromFloatArray(value.valueFloatArray));
        bindString(stmt, 11, Converters.fromLongArray(value.valueLongArray));
        bindString(stmt, 12, Converters.fromIntArray(value.valueIntArray));
        stmt.bindLong(13, value.groupId);
        stmt.bindLong(14, value.id);
        stmt.bindLong(15, value.time);
      }
    };
  }

  // SupportSQLiteStatement has separate calls for NULL and for text, so a null String must go
  // through bindNull.
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(final KeyValue keyValue) {
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back; on success, endTransaction commits it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfKeyValue.insert(keyValue);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public KeyValue get(final String key) {
    final String _sql = "SELECT * FROM kv WHERE `key` = ? LIMIT 1";
    // Takes a pooled query with one argument slot; it is handed back with release in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null key binds SQL NULL, and `key` = NULL matches no row in SQL, so get(null) returns
    // null.
    if (key == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      if (!_cursor.moveToFirst()) {
        return null;
      }
      final KeyValue _result = new KeyValue();
      // Columns are looked up by name, so the column order of SELECT * does not matter; a missing
      // column makes getColumnIndexOrThrow throw IllegalArgumentException.
      _result.key = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "key"));
      _result.valueString = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "valueString"));
      _result.valueBoolean = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "valueBoolean")) != 0;
      _result.valueDouble = _cursor.getDouble(CursorUtil.getColumnIndexOrThrow(_cursor, "valueDouble"));
      _result.valueFloat = _cursor.getFloat(CursorUtil.getColumnIndexOrThrow(_cursor, "valueFloat"));
      _result.valueLong = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "valueLong"));
      _result.valueInt = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "valueInt"));
      // A NULL column comes back as a null String, which Converters turns into a null array.
      _result.valueStringArray = Converters.toStringArray(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "valueStringArray")));
      _result.valueDoubleArray = Converters.toDoubleArray(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "valueDoubleArray")));
      _result.valueFloatArray = Converters.toFloatArray(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "valueFloatArray")));
      _result.valueLongArray = Converters.toLongArray(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "valueLongArray")));
      _result.valueIntArray = Converters.toIntArray(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "valueIntArray")));
      _result.groupId = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "groupId"));
      _result.id = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id"));
      _result.time = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "time"));
      return _result;
    } finally {
      // The cursor and the query are freed even when reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
