/*
 * Concrete AppDatabase that tells Room how to create, open, check and clear the bundles table.
 * createOpenHelper wires a version-2 delegate into the SQLite open helper. The delegate creates
 * the tables on a fresh file, validates the schema after migrations, and on open records the
 * database and starts the invalidation tracker. The BundleDao instance is created once and shared,
 * and clearAllTables empties the table off the main thread.
 */
package com.dratezo.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dratezo.data.dao.BundleDao;
import com.dratezo.data.dao.BundleDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Set once by bundleDao. volatile lets the unlocked null check there see an instance that is
     * fully built.
     */
    private volatile BundleDao _bundleDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // A fresh file gets the version-2 schema directly, including load_mode, so
                // MIGRATION_1_2 only runs when a file created at version 1 is upgraded.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `bundles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `project_name` TEXT, `ip` TEXT, `port` TEXT, `entry` TEXT, `module_name` TEXT, `load_mode` TEXT)");
                // The master table keeps a single row with a fixed id holding the schema identity
                // hash, which Room checks on open to detect a schema that no longer matches.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"bede406f15be654e14beaf3ad0c74cd5\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `bundles`");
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
                // The open database is handed to the RoomDatabase base class, and change tracking
                // is set up before any registered callback sees it.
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
                // Builds the expected bundles layout: seven columns, with id as the only primary
                // key, and no foreign keys or indices. This is compared with the table actually on
                // disk after migrations. For example, if a version-1 file were upgraded without
                // adding load_mode, the table found would have six columns. The two would differ,
                // and opening would fail with an IllegalStateException listing both.
                final HashMap<String, TableInfo.Column> _columnsBundles = new HashMap<String, TableInfo.Column>(7);
                _columnsBundles.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsBundles.put("project_name", new TableInfo.Column("project_name", "TEXT", false, 0));
                _columnsBundles.put("ip", new TableInfo.Column("ip", "TEXT", false, 0));
                _columnsBundles.put("port", new TableInfo.Column("port", "TEXT", false, 0));
                _columnsBundles.put("entry", new TableInfo.Column("entry", "TEXT", false, 0));
                _columnsBundles.put("module_name", new TableInfo.Column("module_name", "TEXT", false, 0));
                _columnsBundles.put("load_mode", new TableInfo.Column("load_mode", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBundles = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBundles = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBundles = new TableInfo("bundles", _columnsBundles, _foreignKeysBundles, _indicesBundles);
                final TableInfo _existingBundles = TableInfo.read(_db, "bundles");
                if (!_infoBundles.equals(_existingBundles)) {
                    throw new IllegalStateException("Migration didn't properly handle bundles(com.dratezo.model.BundleModel).\n"
                            + " Expected:\n" + _infoBundles + "\n"
                            + " Found:\n" + _existingBundles);
                }
            }
        }, "bede406f15be654e14beaf3ad0c74cd5", "b2b0ab2f3ce1d148409553e1c1b0db28");
        // The file name comes from the configuration, which is "alrilix_database" as set in getDb.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only bundles is observed, so writes to it mark queries that read it as stale.
        return new InvalidationTracker(this, "bundles");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, even though getDb allows main-thread queries for
        // the DAO.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // The delete runs inside a transaction. The WAL checkpoint and VACUUM run in finally,
            // after that transaction has ended, because SQLite refuses VACUUM inside a
            // transaction; hence the inTransaction check.
            _db.execSQL("DELETE FROM `bundles`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public BundleDao bundleDao() {
        // The first caller builds BundleDao_Impl under the lock, and later callers get the same
        // instance without locking.
        if (_bundleDao != null) {
            return _bundleDao;
        } else {
            synchronized(this) {
                if(_bundleDao == null) {
                    _bundleDao = new BundleDao_Impl(this);
                }
                return _bundleDao;
            }
        }
    }
}
