/*
 * Builds the Room database that keeps update records in index_update and key-to-update rows in
 * temp, and hands out a DAO for each. createOpenHelper wires a RoomOpenHelper delegate at schema
 * version 3 that creates the tables on a fresh file, checks their exact shape after a migration,
 * and records the open connection for the invalidation tracker, which watches both tables.
 * clearAllTables empties both tables in one transaction and then compacts the file. Each DAO is
 * built on first request and reused afterwards.
 */
package com.dratezo.codepush.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dratezo.codepush.data.dao.IndexUpdateDao;
import com.dratezo.codepush.data.dao.IndexUpdateDao_Impl;
import com.dratezo.codepush.data.dao.TempDao;
import com.dratezo.codepush.data.dao.TempDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HtCodePushDb_Impl extends HtCodePushDb {
  // Volatile so that a thread taking the unsynchronized fast path in indexUpdateDao sees a fully
  // built object.
  private volatile IndexUpdateDao _indexUpdateDao;

  private volatile TempDao _tempDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 3 is the schema version; the two hash strings passed after the delegate are what
    // RoomOpenHelper compares with the value stored in room_master_table to detect a schema
    // mismatch.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must match the TableInfo built in
        // validateMigration, or validation after a migration throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `index_update` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bundle_file` TEXT, `md5` TEXT, `version_code` INTEGER NOT NULL, `version_name` TEXT, `create_at` TEXT, `is_delete` INTEGER NOT NULL, `is_fail` INTEGER NOT NULL, `is_temp` INTEGER NOT NULL, `download_url` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `temp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `update_id` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash under the fixed row id 42; INSERT OR REPLACE keeps a single row
        // when the tables are created again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"cb6ed88d87b2c3876b1f2d9182b76c17\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `index_update`");
        _db.execSQL("DROP TABLE IF EXISTS `temp`");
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
        // The connection is stored before the invalidation tracker is set up on it and before user
        // callbacks run, so those callbacks get a database the tracker already covers.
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
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // in the file; any difference in columns, types, nullability, key position, foreign keys
        // or indices makes the open fail.
        final HashMap<String, TableInfo.Column> _columnsIndexUpdate = new HashMap<String, TableInfo.Column>(10);
        // The last argument is the primary-key position: 1 makes id the first key column, and 0
        // marks a column outside the key.
        _columnsIndexUpdate.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsIndexUpdate.put("bundle_file", new TableInfo.Column("bundle_file", "TEXT", false, 0));
        _columnsIndexUpdate.put("md5", new TableInfo.Column("md5", "TEXT", false, 0));
        _columnsIndexUpdate.put("version_code", new TableInfo.Column("version_code", "INTEGER", true, 0));
        _columnsIndexUpdate.put("version_name", new TableInfo.Column("version_name", "TEXT", false, 0));
        _columnsIndexUpdate.put("create_at", new TableInfo.Column("create_at", "TEXT", false, 0));
        _columnsIndexUpdate.put("is_delete", new TableInfo.Column("is_delete", "INTEGER", true, 0));
        _columnsIndexUpdate.put("is_fail", new TableInfo.Column("is_fail", "INTEGER", true, 0));
        _columnsIndexUpdate.put("is_temp", new TableInfo.Column("is_temp", "INTEGER", true, 0));
        _columnsIndexUpdate.put("download_url", new TableInfo.Column("download_url", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIndexUpdate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIndexUpdate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIndexUpdate = new TableInfo("index_update", _columnsIndexUpdate, _foreignKeysIndexUpdate, _indicesIndexUpdate);
        final TableInfo _existingIndexUpdate = TableInfo.read(_db, "index_update");
        if (! _infoIndexUpdate.equals(_existingIndexUpdate)) {
          throw new IllegalStateException("Migration didn't properly handle index_update(com.dratezo.codepush.data.entity.IndexUpdateEntity).\n"
                  + " Expected:\n" + _infoIndexUpdate + "\n"
                  + " Found:\n" + _existingIndexUpdate);
        }
        final HashMap<String, TableInfo.Column> _columnsTemp = new HashMap<String, TableInfo.Column>(3);
        _columnsTemp.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTemp.put("key", new TableInfo.Column("key", "TEXT", false, 0));
        _columnsTemp.put("update_id", new TableInfo.Column("update_id", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTemp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTemp = new TableInfo("temp", _columnsTemp, _foreignKeysTemp, _indicesTemp);
        final TableInfo _existingTemp = TableInfo.read(_db, "temp");
        if (! _infoTemp.equals(_existingTemp)) {
          throw new IllegalStateException("Migration didn't properly handle temp(com.dratezo.codepush.data.entity.TempEntity).\n"
                  + " Expected:\n" + _infoTemp + "\n"
                  + " Found:\n" + _existingTemp);
        }
      }
    }, "cb6ed88d87b2c3876b1f2d9182b76c17", "129a23f47c9ce676060b09b6b17cc283");
    // The helper opens the configured file name through the callback above, so creation, migration
    // checks and onOpen all run through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both tables are listed so that observers are notified when either one changes.
    return new InvalidationTracker(this, "index_update","temp");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread, since the deletes and the VACUUM that follows can take a
    // while.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `index_update`");
      _db.execSQL("DELETE FROM `temp`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpointing the write-ahead log moves the deletions into the main file before VACUUM
      // rebuilds it; the inTransaction check skips VACUUM while an outer transaction is still
      // open, because SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public IndexUpdateDao indexUpdateDao() {
    if (_indexUpdateDao != null) {
      return _indexUpdateDao;
    } else {
      // The second null test inside the lock stops two threads that both saw null from each
      // creating a DAO.
      synchronized(this) {
        if(_indexUpdateDao == null) {
          _indexUpdateDao = new IndexUpdateDao_Impl(this);
        }
        return _indexUpdateDao;
      }
    }
  }

  @Override
  public TempDao tempDao() {
    // Same lazy, lock-guarded creation as indexUpdateDao, for the DAO of the temp table.
    if (_tempDao != null) {
      return _tempDao;
    } else {
      synchronized(this) {
        if(_tempDao == null) {
          _tempDao = new TempDao_Impl(this);
        }
        return _tempDao;
      }
    }
  }
}
