/*
 * Supplies Room with the SQLite open helper, invalidation tracker and DAO for a database that
 * holds one table, kv. createOpenHelper wraps a RoomOpenHelper delegate for schema version 2,
 * which creates, drops and validates kv and forwards create, open and destructive-migration events
 * to the registered callbacks. onOpen stores the opened database in mDatabase for later use.
 * clearAllTables empties kv inside a transaction and then compacts the file. getKeyValueDao lazily
 * builds one shared KeyValueDao_Impl.
 */
package com.example.commonutil.db;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import com.example.commonutil.db.dao.KeyValueDao;
import com.example.commonutil.db.dao.KeyValueDao_Impl;
import androidx.room.DatabaseConfiguration;
import androidx.room.util.TableInfo;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.InvalidationTracker;
import androidx.room.util.DBUtil;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DBHelper_Impl extends DBHelper {
  // The field is volatile so that the unlocked first read in getKeyValueDao sees a fully
  // constructed instance published by another thread.
  public volatile KeyValueDao _keyValueDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version that RoomOpenHelper compares with the stored version to decide
    // whether to create, migrate or open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column names, types and nullability here must match the expected map in
        // onValidateSchema. Otherwise every open fails validation. Nullable TEXT columns hold
        // strings and array text, and the primitive-valued columns are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `kv` (`key` TEXT, `valueString` TEXT, `valueBoolean` INTEGER NOT NULL, `valueDouble` REAL NOT NULL, `valueFloat` REAL NOT NULL, `valueLong` INTEGER NOT NULL, `valueInt` INTEGER NOT NULL, `valueStringArray` TEXT, `valueDoubleArray` TEXT, `valueFloatArray` TEXT, `valueLongArray` TEXT, `valueIntArray` TEXT, `groupId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL)");
        // The unique index rejects a second row with the same key. SQLite still allows several
        // rows whose key is NULL, because NULLs count as distinct in a unique index.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_kv_key` ON `kv` (`key`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here is the same string passed as the first hash argument to
        // RoomOpenHelper below, so the two must change together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c603eeb1b526a4191e00f2aefc734d7d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only kv is dropped. room_master_table stays, and the callbacks are told afterwards that
        // data was lost.
        _db.execSQL("DROP TABLE IF EXISTS `kv`");
        if (DBHelper_Impl.this.mCallbacks != null) {
          // The size is read once, so entries appended to mCallbacks during the loop are not visited.
          for (int _i = 0, _size = DBHelper_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            DBHelper_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Tables already exist at this point. This only forwards the create event to each
        // registered callback.
        if (DBHelper_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = DBHelper_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            DBHelper_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // The database is stored in mDatabase before internalInitInvalidationTracker and the per-entry onOpen calls run, in list order.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        DBHelper_Impl.this.mDatabase = _db;
        DBHelper_Impl.this.internalInitInvalidationTracker(_db);
        if (DBHelper_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = DBHelper_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            DBHelper_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // In each Column, the third argument is the NOT NULL flag and the fourth is the
        // primary-key position. Only id has position 1.
        final HashMap<String, TableInfo.Column> _columnsKv = new HashMap<String, TableInfo.Column>(15);
        _columnsKv.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueString", new TableInfo.Column("valueString", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueBoolean", new TableInfo.Column("valueBoolean", "INTEGER", true, 0, null, 1));
        _columnsKv.put("valueDouble", new TableInfo.Column("valueDouble", "REAL", true, 0, null, 1));
        _columnsKv.put("valueFloat", new TableInfo.Column("valueFloat", "REAL", true, 0, null, 1));
        _columnsKv.put("valueLong", new TableInfo.Column("valueLong", "INTEGER", true, 0, null, 1));
        _columnsKv.put("valueInt", new TableInfo.Column("valueInt", "INTEGER", true, 0, null, 1));
        _columnsKv.put("valueStringArray", new TableInfo.Column("valueStringArray", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueDoubleArray", new TableInfo.Column("valueDoubleArray", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueFloatArray", new TableInfo.Column("valueFloatArray", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueLongArray", new TableInfo.Column("valueLongArray", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueIntArray", new TableInfo.Column("valueIntArray", "TEXT", false, 0, null, 1));
        _columnsKv.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, 1));
        _columnsKv.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsKv.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKv = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKv = new HashSet<TableInfo.Index>(1);
        _indicesKv.add(new TableInfo.Index("index_kv_key", true, Arrays.asList("key")));
        final TableInfo _infoKv = new TableInfo("kv", _columnsKv, _foreignKeysKv, _indicesKv);
        final TableInfo _existingKv = TableInfo.read(_db, "kv");
        // Any difference in columns, types, nullability, foreign keys or the key index yields a
        // failed result that carries both the expected and the found description, and that result
        // fails the open.
        if (! _infoKv.equals(_existingKv)) {
          return new RoomOpenHelper.ValidationResult(false, "kv(com.example.commonutil.db.entity.KeyValue).\n"
                  + " Expected:\n" + _infoKv + "\n"
                  + " Found:\n" + _existingKv);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c603eeb1b526a4191e00f2aefc734d7d", "6e375ca4fdd4d725a56badf06fb099bc");
    // The file name comes from the Room configuration. The helper is built by whichever factory
    // that configuration supplies.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // kv is the only table watched for changes. There are no shadow tables or views, so both maps
    // are empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "kv");
  }

  @Override
  public void clearAllTables() {
    // This throws if called on the main thread, because the delete and the VACUUM block on disk
    // I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `kv`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally so the transaction is closed even if the delete throws. The
      // checkpoint and VACUUM then run outside it.
      super.endTransaction();
      // A full WAL checkpoint moves logged pages back into the main file before vacuuming. The
      // returned cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is skipped when an outer transaction is still open, since SQLite cannot vacuum
      // inside a transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public KeyValueDao getKeyValueDao() {
    // The fast path reads without locking. The second null check inside the lock makes two racing
    // callers create only one DAO.
    if (_keyValueDao != null) {
      return _keyValueDao;
    } else {
      synchronized(this) {
        if(_keyValueDao == null) {
          _keyValueDao = new KeyValueDao_Impl(this);
        }
        return _keyValueDao;
      }
    }
  }
}
