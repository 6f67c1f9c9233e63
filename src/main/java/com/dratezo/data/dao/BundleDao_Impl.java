/*
 * Implements BundleDao by binding BundleModel fields to SQL statements held in three adapters and
 * by reading query rows back into models. Each write runs its adapter inside its own transaction
 * on the shared RoomDatabase, and getAll walks a cursor over the bundles table. In the insert and
 * update adapters, the bind order must match the column order in the SQL: id, project name, IP,
 * port, entry, module name, then load mode.
 */
package com.dratezo.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dratezo.model.BundleModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class BundleDao_Impl implements BundleDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfBundleModel;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBundleModel;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfBundleModel;

    public BundleDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBundleModel = new EntityInsertionAdapter<BundleModel>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so that AUTOINCREMENT assigns the next
                // id. A model with id 5 is inserted as row 5 instead, and if that row already
                // exists, OR ABORT fails the statement with a constraint error.
                return "INSERT OR ABORT INTO `bundles`(`id`,`project_name`,`ip`,`port`,`entry`,`module_name`,`load_mode`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BundleModel value) {
                stmt.bindLong(1, value.getId());
                // Null text fields are bound as SQL NULL rather than passed to bindString; the
                // same pattern repeats for every text column here and in the update adapter.
                if (value.getProjectName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getProjectName());
                }
                if (value.getIp() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getIp());
                }
                if (value.getPort() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPort());
                }
                if (value.getEntry() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getEntry());
                }
                if (value.getModuleName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getModuleName());
                }
                if (value.getLoadMode() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getLoadMode());
                }
            }
        };
        // Deletion matches on id alone, so the model's other fields do not matter, and a model
        // whose id is not stored deletes nothing.
        this.__deletionAdapterOfBundleModel = new EntityDeletionOrUpdateAdapter<BundleModel>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `bundles` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BundleModel value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfBundleModel = new EntityDeletionOrUpdateAdapter<BundleModel>(__db) {
            @Override
            public String createQuery() {
                // The eighth parameter repeats the id for the WHERE clause. An update therefore
                // rewrites every column of the row with that id, and changes nothing if no row has
                // it.
                return "UPDATE OR ABORT `bundles` SET `id` = ?,`project_name` = ?,`ip` = ?,`port` = ?,`entry` = ?,`module_name` = ?,`load_mode` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BundleModel value) {
                stmt.bindLong(1, value.getId());
                if (value.getProjectName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getProjectName());
                }
                if (value.getIp() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getIp());
                }
                if (value.getPort() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPort());
                }
                if (value.getEntry() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getEntry());
                }
                if (value.getModuleName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getModuleName());
                }
                if (value.getLoadMode() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getLoadMode());
                }
                stmt.bindLong(8, value.getId());
            }
        };
    }

    @Override
    public void insert(BundleModel bundleModel) {
        // If the adapter throws, setTransactionSuccessful is skipped, so endTransaction rolls the
        // insert back and the exception propagates to the caller.
        __db.beginTransaction();
        try {
            __insertionAdapterOfBundleModel.insert(bundleModel);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(BundleModel bundleModel) {
        // Uses the same commit-or-rollback pattern as insert, around a single delete.
        __db.beginTransaction();
        try {
            __deletionAdapterOfBundleModel.handle(bundleModel);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(BundleModel bundleModel) {
        // Uses the same commit-or-rollback pattern as insert, around a single update.
        __db.beginTransaction();
        try {
            __updateAdapterOfBundleModel.handle(bundleModel);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<BundleModel> getAll() {
        final String _sql = "SELECT * FROM bundles order by id desc";
        // Acquired with zero bind arguments and released in finally, which hands the query object
        // back to Room for reuse.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop. A missing column
            // throws IllegalArgumentException instead of reading the wrong data.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfProjectName = _cursor.getColumnIndexOrThrow("project_name");
            final int _cursorIndexOfIp = _cursor.getColumnIndexOrThrow("ip");
            final int _cursorIndexOfPort = _cursor.getColumnIndexOrThrow("port");
            final int _cursorIndexOfEntry = _cursor.getColumnIndexOrThrow("entry");
            final int _cursorIndexOfModuleName = _cursor.getColumnIndexOrThrow("module_name");
            final int _cursorIndexOfLoadMode = _cursor.getColumnIndexOrThrow("load_mode");
            // Sized to the row count. An empty table yields an empty list, not null.
            final List<BundleModel> _result = new ArrayList<BundleModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BundleModel _item;
                final String _tmpProjectName;
                _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
                final String _tmpIp;
                _tmpIp = _cursor.getString(_cursorIndexOfIp);
                final String _tmpPort;
                _tmpPort = _cursor.getString(_cursorIndexOfPort);
                final String _tmpEntry;
                _tmpEntry = _cursor.getString(_cursorIndexOfEntry);
                final String _tmpModuleName;
                _tmpModuleName = _cursor.getString(_cursorIndexOfModuleName);
                final String _tmpLoadMode;
                _tmpLoadMode = _cursor.getString(_cursorIndexOfLoadMode);
                // The constructor takes the six text columns, and NULL columns arrive as null
                // strings. The id is not a constructor argument, so it is read and set right
                // after.
                _item = new BundleModel(_tmpProjectName,_tmpIp,_tmpPort,_tmpEntry,_tmpModuleName,_tmpLoadMode);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released even when reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
