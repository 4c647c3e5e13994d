/*
 * Implements AppDB on Room for the single `offline` table at schema version 1. It builds the open
 * helper that creates, validates and drops that table, watches the table for changes, and hands
 * out one lazily created SandhyaDao. Room calls createOpenHelper and createInvalidationTracker
 * while the database is being set up. onOpen stores the opened database and starts change tracking
 * before any registered callbacks run.
 */
package com.ht.mangalmay.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.ht.mangalmay.model.SandhyaDao;
import com.ht.mangalmay.model.SandhyaDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class AppDB_Impl extends AppDB {
  private volatile SandhyaDao _sandhyaDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is the schema version. The two hash strings passed after the delegate are compared
    // by RoomOpenHelper with the value stored in room_master_table to detect a schema change.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // `id` is a TEXT primary key. `visible` and `checked` are NOT NULL integers, and every
        // other column may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `offline` (`id` TEXT NOT NULL, `title` TEXT, `date` TEXT, `audio` TEXT, `filesize` TEXT, `artist` TEXT, `album` TEXT, `add_uri` TEXT, `visible` INTEGER NOT NULL, `checked` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema hash under the fixed row id 42, which later opens read back for
        // comparison.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"de9aa332dad234b5998de12b541dfec6\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when Room rebuilds the schema. Only `offline` is dropped here, not
        // room_master_table.
        _db.execSQL("DROP TABLE IF EXISTS `offline`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database must be stored before the invalidation tracker is initialised on it, and
        // before user callbacks see it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Describes the expected table. Each Column takes a name, a type, whether it is NOT NULL,
        // and its position in the primary key, where 0 means not part of the key. Only `id` has
        // position 1.
        final HashMap<String, TableInfo.Column> _columnsOffline = new HashMap<String, TableInfo.Column>(10);
        _columnsOffline.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsOffline.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsOffline.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsOffline.put("audio", new TableInfo.Column("audio", "TEXT", false, 0));
        _columnsOffline.put("filesize", new TableInfo.Column("filesize", "TEXT", false, 0));
        _columnsOffline.put("artist", new TableInfo.Column("artist", "TEXT", false, 0));
        _columnsOffline.put("album", new TableInfo.Column("album", "TEXT", false, 0));
        _columnsOffline.put("add_uri", new TableInfo.Column("add_uri", "TEXT", false, 0));
        _columnsOffline.put("visible", new TableInfo.Column("visible", "INTEGER", true, 0));
        _columnsOffline.put("checked", new TableInfo.Column("checked", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOffline = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOffline = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOffline = new TableInfo("offline", _columnsOffline, _foreignKeysOffline, _indicesOffline);
        final TableInfo _existingOffline = TableInfo.read(_db, "offline");
        // Any difference between the expected table and the one read from disk, in columns, keys
        // or indices, stops the open with this exception.
        if (! _infoOffline.equals(_existingOffline)) {
          throw new IllegalStateException("Migration didn't properly handle offline(com.ht.mangalmay.model.SandhyaModel).\n"
                  + " Expected:\n" + _infoOffline + "\n"
                  + " Found:\n" + _existingOffline);
        }
      }
    }, "de9aa332dad234b5998de12b541dfec6", "7344b5c7483d63e7a7d37058d62b4ee2");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers registered on the tracker are notified when `offline` changes.
    return new InvalidationTracker(this, "offline");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `offline`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpoints the write-ahead log, then runs VACUUM to shrink the file. VACUUM is skipped
      // while an outer transaction is open, because SQLite cannot run it inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SandhyaDao sandhyaDao() {
    // The first check skips locking once the DAO exists. The second check, made under the lock
    // together with the volatile field, ensures that only one SandhyaDao_Impl is ever created.
    if (_sandhyaDao != null) {
      return _sandhyaDao;
    } else {
      synchronized(this) {
        if(_sandhyaDao == null) {
          _sandhyaDao = new SandhyaDao_Impl(this);
        }
        return _sandhyaDao;
      }
    }
  }
}
