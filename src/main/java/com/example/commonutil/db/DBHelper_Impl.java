package com.example.commonutil.db;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.support.KeyValueDao;
import app.support.KeyValueDao_Impl;
import app.support.cn;
import app.support.cp;
import app.support.do_;
import app.support.jp;
import app.support.kp;
import app.support.sn;
import app.support.xo;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DBHelper_Impl extends DBHelper {
  public volatile KeyValueDao _keyValueDao;

  @Override
  public kp h(cn configuration) {
    // The hash written to room_master_table below is the same literal as the first string passed
    // here. Keep the two identical when the schema changes.
    final do_ _openCallback = new do_(configuration, new do_.a(2) {
      @Override
      public void a(jp _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `kv` (`key` TEXT, `valueString` TEXT, `valueBoolean` INTEGER NOT NULL, `valueDouble` REAL NOT NULL, `valueFloat` REAL NOT NULL, `valueLong` INTEGER NOT NULL, `valueInt` INTEGER NOT NULL, `valueStringArray` TEXT, `valueDoubleArray` TEXT, `valueFloatArray` TEXT, `valueLongArray` TEXT, `valueIntArray` TEXT, `groupId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL)");
        // The unique index means two rows can never share a key, although a null key is still
        // allowed.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_kv_key` ON `kv` (`key`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c603eeb1b526a4191e00f2aefc734d7d')");
      }

      @Override
      public void b(jp _db) {
        _db.execSQL("DROP TABLE IF EXISTS `kv`");
        if (DBHelper_Impl.this.h != null) {
          // The size is read once, so entries appended to h during the loop are not visited.
          for (int _i = 0, _size = DBHelper_Impl.this.h.size(); _i < _size; _i++) {
            DBHelper_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      public void c(jp _db) {
        if (DBHelper_Impl.this.h != null) {
          for (int _i = 0, _size = DBHelper_Impl.this.h.size(); _i < _size; _i++) {
            DBHelper_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      // The database is stored in a before s and the per-entry c calls run, in list order.
      @Override
      public void d(jp _db) {
        DBHelper_Impl.this.a = _db;
        DBHelper_Impl.this.s(_db);
        if (DBHelper_Impl.this.h != null) {
          for (int _i = 0, _size = DBHelper_Impl.this.h.size(); _i < _size; _i++) {
            DBHelper_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(jp _db) {
      }

      @Override
      public void f(jp _db) {
        xo.b(_db);
      }

      // Compares the expected kv layout with the table on disk. Any difference in columns, types,
      // nullability, primary key or the index reports failure with both layouts in the message.
      @Override
      public do_.b g(jp _db) {
        // These 15 entries must match the CREATE TABLE statement above column for column. Only id
        // has primary-key position 1.
        final HashMap<String, cp.a> _columnsKv = new HashMap<String, cp.a>(15);
        _columnsKv.put("key", new cp.a("key", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueString", new cp.a("valueString", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueBoolean", new cp.a("valueBoolean", "INTEGER", true, 0, null, 1));
        _columnsKv.put("valueDouble", new cp.a("valueDouble", "REAL", true, 0, null, 1));
        _columnsKv.put("valueFloat", new cp.a("valueFloat", "REAL", true, 0, null, 1));
        _columnsKv.put("valueLong", new cp.a("valueLong", "INTEGER", true, 0, null, 1));
        _columnsKv.put("valueInt", new cp.a("valueInt", "INTEGER", true, 0, null, 1));
        _columnsKv.put("valueStringArray", new cp.a("valueStringArray", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueDoubleArray", new cp.a("valueDoubleArray", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueFloatArray", new cp.a("valueFloatArray", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueLongArray", new cp.a("valueLongArray", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueIntArray", new cp.a("valueIntArray", "TEXT", false, 0, null, 1));
        _columnsKv.put("groupId", new cp.a("groupId", "INTEGER", true, 0, null, 1));
        _columnsKv.put("id", new cp.a("id", "INTEGER", true, 1, null, 1));
        _columnsKv.put("time", new cp.a("time", "INTEGER", true, 0, null, 1));
        // No foreign keys are declared, and the only expected index is the unique one on key.
        final HashSet<cp.b> _foreignKeysKv = new HashSet<cp.b>(0);
        final HashSet<cp.d> _indicesKv = new HashSet<cp.d>(1);
        _indicesKv.add(new cp.d("index_kv_key", true, Arrays.asList("key")));
        final cp _infoKv = new cp("kv", _columnsKv, _foreignKeysKv, _indicesKv);
        final cp _existingKv = cp.a(_db, "kv");
        if (! _infoKv.equals(_existingKv)) {
          return new do_.b(false, "kv(com.example.commonutil.db.entity.KeyValue).\n"
                  + " Expected:\n" + _infoKv + "\n"
                  + " Found:\n" + _existingKv);
        }
        return new do_.b(true, null);
      }
    }, "c603eeb1b526a4191e00f2aefc734d7d", "6e375ca4fdd4d725a56badf06fb099bc");
    final kp.b _sqliteConfig = kp.b.a(configuration.b)
        .c(configuration.c)
        .b(_openCallback)
        .a();
    final kp _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public sn g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new sn(this, _shadowTablesMap, _viewTables, "kv");
  }

  @Override
  public void d() {
    super.a();
    final jp _db = super.m().c();
    try {
      super.c();
      // All rows are removed, but the table itself stays.
      _db.execSQL("DELETE FROM `kv`");
      super.A();
    } finally {
      super.i();
      _db.f("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside an open transaction, so it is skipped in that case.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public KeyValueDao getKeyValueDao() {
    // Double-checked lazy creation. The field is volatile so other threads see a fully built
    // instance after the first null check.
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
