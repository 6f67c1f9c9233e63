/*
 * Maps IndexUpdateEntity objects to rows of the index_update table and back, all through the one
 * RoomDatabase passed to the constructor. The constructor builds four reusable statement holders:
 * insert, delete by id, full-row update and delete by version code. Each write method runs its
 * statement inside a database transaction, so a batch either commits whole or rolls back whole.
 * Each read method binds its arguments into a pooled query and copies the cursor into an array
 * sized to the row count. It then closes the cursor and returns the query to the pool in a finally
 * block. Booleans are stored as 1 and 0.
 */
package com.dratezo.codepush.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dratezo.codepush.data.entity.IndexUpdateEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IndexUpdateDao_Impl implements IndexUpdateDao {
  // Shared database handle; every adapter and statement below is bound to it, and all transactions
  // and queries in this class go through it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfIndexUpdateEntity;

  // Matches a row by id only; every other field of the entity passed in is ignored.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfIndexUpdateEntity;

  // Rewrites every column of the row whose id equals the entity's id.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfIndexUpdateEntity;

  // One DELETE statement shared across calls to deleteByVersionCode; it must be released after
  // each use so the next call can acquire it again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByVersionCode;

  public IndexUpdateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIndexUpdateEntity = new EntityInsertionAdapter<IndexUpdateEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which SQLite replaces with a new rowid when id
        // is an integer primary key; any other id is inserted as given. OR ABORT makes a key or
        // constraint conflict throw instead of replacing the existing row.
        return "INSERT OR ABORT INTO `index_update`(`id`,`bundle_file`,`md5`,`version_code`,`version_name`,`create_at`,`is_delete`,`is_fail`,`is_temp`,`download_url`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IndexUpdateEntity value) {
        // Parameter positions 1 to 10 follow the column list in createQuery; changing one side
        // without the other would store values in the wrong columns.
        stmt.bindLong(1, value.getId());
        // Each nullable string is bound as SQL NULL when absent rather than being passed as null
        // to bindString.
        if (value.getBundleFile() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBundleFile());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMd5());
        }
        stmt.bindLong(4, value.getVersionCode());
        if (value.getVersionName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVersionName());
        }
        if (value.getCreateAt() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCreateAt());
        }
        final int _tmp;
        // Booleans are stored as integers, true as 1 and false as 0; the read methods below turn
        // them back with a nonzero test.
        _tmp = value.isDelete() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isFail() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isTemp() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        if (value.getDownloadUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDownloadUrl());
        }
      }
    };
    this.__deletionAdapterOfIndexUpdateEntity = new EntityDeletionOrUpdateAdapter<IndexUpdateEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `index_update` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IndexUpdateEntity value) {
        // Only the id is bound, so an entity whose id no row holds deletes nothing and raises no
        // error.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfIndexUpdateEntity = new EntityDeletionOrUpdateAdapter<IndexUpdateEntity>(__db) {
      @Override
      public String createQuery() {
        // id appears both in SET and in WHERE; both get the entity's id, so the key never changes,
        // and an entity whose id matches no row updates nothing.
        return "UPDATE OR ABORT `index_update` SET `id` = ?,`bundle_file` = ?,`md5` = ?,`version_code` = ?,`version_name` = ?,`create_at` = ?,`is_delete` = ?,`is_fail` = ?,`is_temp` = ?,`download_url` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IndexUpdateEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getBundleFile() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBundleFile());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMd5());
        }
        stmt.bindLong(4, value.getVersionCode());
        if (value.getVersionName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVersionName());
        }
        if (value.getCreateAt() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCreateAt());
        }
        final int _tmp;
        _tmp = value.isDelete() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isFail() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isTemp() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        if (value.getDownloadUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDownloadUrl());
        }
        // Parameter 11 is the WHERE id and equals parameter 1, which keeps the row's key unchanged
        // by the SET clause.
        stmt.bindLong(11, value.getId());
      }
    };
    this.__preparedStmtOfDeleteByVersionCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM `index_update` WHERE version_code = ?";
        return _query;
      }
    };
  }

  // Inserts every entity in one transaction: if any insert aborts, the exception skips
  // setTransactionSuccessful and endTransaction rolls back the rows already inserted in this call.
  // This method neither returns the ids the database assigns nor writes them back.
  @Override
  public void insertEntities(IndexUpdateEntity... entitys) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfIndexUpdateEntity.insert(entitys);
      // Marked successful only after the whole batch ran without an exception; this is what lets
      // the commit happen.
      __db.setTransactionSuccessful();
    } finally {
      // In finally so the transaction is always closed, committing if marked successful and
      // rolling back otherwise.
      __db.endTransaction();
    }
  }

  // Deletes each entity's row by id inside one transaction; the deleted-row count from
  // handleMultiple is dropped, so a caller cannot tell whether anything matched.
  @Override
  public void deleteEntities(IndexUpdateEntity... entitys) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfIndexUpdateEntity.handleMultiple(entitys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites all columns of each matching row inside one transaction; an abort on any entity
  // rolls back the whole batch, and the updated-row count is dropped.
  @Override
  public void updateEntities(IndexUpdateEntity... entitys) {
    __db.beginTransaction();
    try {
      __updateAdapterOfIndexUpdateEntity.handleMultiple(entitys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes every row whose version_code equals the argument, for example all rows with code 12
  // when given 12; no matching row is not an error.
  @Override
  public void deleteByVersionCode(int version_code) {
    // Acquired before the transaction begins and released only after it ends, inside finally, so
    // the shared statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByVersionCode.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, version_code);
      // The affected-row count that executeUpdateDelete returns is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByVersionCode.release(_stmt);
    }
  }

  // Returns rows where is_fail or is_temp equals its flag, highest version_code first. Because
  // each test is equality joined by OR, false also matches: (true, true) gives rows that are
  // failed or temp, while (true, false) gives failed rows plus every row that is not temp.
  @Override
  public IndexUpdateEntity[] findByIsFailOrIsTemp(boolean is_fail, boolean is_temp) {
    final String _sql = "SELECT * FROM index_update WHERE is_fail = ? OR is_temp = ? ORDER BY version_code DESC";
    // Pooled query with 2 argument slots; the finally block below must release it so it can return
    // to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final int _tmp;
    _tmp = is_fail ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1;
    _tmp_1 = is_temp ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if the result lacks any of these columns.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfBundleFile = _cursor.getColumnIndexOrThrow("bundle_file");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfVersionCode = _cursor.getColumnIndexOrThrow("version_code");
      final int _cursorIndexOfVersionName = _cursor.getColumnIndexOrThrow("version_name");
      final int _cursorIndexOfCreateAt = _cursor.getColumnIndexOrThrow("create_at");
      final int _cursorIndexOfIsDelete = _cursor.getColumnIndexOrThrow("is_delete");
      final int _cursorIndexOfIsFail = _cursor.getColumnIndexOrThrow("is_fail");
      final int _cursorIndexOfIsTemp = _cursor.getColumnIndexOrThrow("is_temp");
      final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("download_url");
      // Sized from the row count, so no match yields a zero-length array, never null; _index fills
      // it in cursor order.
      final IndexUpdateEntity[] _result = new IndexUpdateEntity[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final IndexUpdateEntity _item;
        _item = new IndexUpdateEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpBundleFile;
        _tmpBundleFile = _cursor.getString(_cursorIndexOfBundleFile);
        _item.setBundleFile(_tmpBundleFile);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final int _tmpVersionCode;
        _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.setVersionCode(_tmpVersionCode);
        final String _tmpVersionName;
        _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        _item.setVersionName(_tmpVersionName);
        final String _tmpCreateAt;
        _tmpCreateAt = _cursor.getString(_cursorIndexOfCreateAt);
        _item.setCreateAt(_tmpCreateAt);
        final boolean _tmpIsDelete;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDelete);
        // Any nonzero stored value reads as true, not only 1.
        _tmpIsDelete = _tmp_2 != 0;
        _item.setDelete(_tmpIsDelete);
        final boolean _tmpIsFail;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsFail);
        _tmpIsFail = _tmp_3 != 0;
        _item.setFail(_tmpIsFail);
        final boolean _tmpIsTemp;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsTemp);
        _tmpIsTemp = _tmp_4 != 0;
        _item.setTemp(_tmpIsTemp);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownloadUrl);
        _result[_index] = _item;
        _index ++;
      }
      // The return sits inside try, so the finally still closes the cursor and releases the query
      // before the caller gets the array.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows whose is_temp equals the flag, highest version_code first; for example codes 3, 7
  // and 5 come back as 7, 5, 3.
  @Override
  public IndexUpdateEntity[] findByIsTemp(boolean is_temp) {
    final String _sql = "SELECT * FROM index_update WHERE is_temp = ? ORDER BY version_code DESC";
    // One argument slot for the is_temp flag, bound as 1 or 0 below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = is_temp ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfBundleFile = _cursor.getColumnIndexOrThrow("bundle_file");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfVersionCode = _cursor.getColumnIndexOrThrow("version_code");
      final int _cursorIndexOfVersionName = _cursor.getColumnIndexOrThrow("version_name");
      final int _cursorIndexOfCreateAt = _cursor.getColumnIndexOrThrow("create_at");
      final int _cursorIndexOfIsDelete = _cursor.getColumnIndexOrThrow("is_delete");
      final int _cursorIndexOfIsFail = _cursor.getColumnIndexOrThrow("is_fail");
      final int _cursorIndexOfIsTemp = _cursor.getColumnIndexOrThrow("is_temp");
      final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("download_url");
      // An empty result gives a zero-length array, never null.
      final IndexUpdateEntity[] _result = new IndexUpdateEntity[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final IndexUpdateEntity _item;
        _item = new IndexUpdateEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpBundleFile;
        _tmpBundleFile = _cursor.getString(_cursorIndexOfBundleFile);
        _item.setBundleFile(_tmpBundleFile);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final int _tmpVersionCode;
        _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.setVersionCode(_tmpVersionCode);
        final String _tmpVersionName;
        _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        _item.setVersionName(_tmpVersionName);
        final String _tmpCreateAt;
        _tmpCreateAt = _cursor.getString(_cursorIndexOfCreateAt);
        _item.setCreateAt(_tmpCreateAt);
        final boolean _tmpIsDelete;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDelete);
        _tmpIsDelete = _tmp_1 != 0;
        _item.setDelete(_tmpIsDelete);
        final boolean _tmpIsFail;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFail);
        _tmpIsFail = _tmp_2 != 0;
        _item.setFail(_tmpIsFail);
        final boolean _tmpIsTemp;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsTemp);
        _tmpIsTemp = _tmp_3 != 0;
        _item.setTemp(_tmpIsTemp);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownloadUrl);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads the whole table, highest version_code first; an empty table gives a zero-length array.
  @Override
  public IndexUpdateEntity[] findAll() {
    final String _sql = "SELECT * FROM `index_update` ORDER BY version_code DESC";
    // Zero argument slots, since the query has no parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfBundleFile = _cursor.getColumnIndexOrThrow("bundle_file");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfVersionCode = _cursor.getColumnIndexOrThrow("version_code");
      final int _cursorIndexOfVersionName = _cursor.getColumnIndexOrThrow("version_name");
      final int _cursorIndexOfCreateAt = _cursor.getColumnIndexOrThrow("create_at");
      final int _cursorIndexOfIsDelete = _cursor.getColumnIndexOrThrow("is_delete");
      final int _cursorIndexOfIsFail = _cursor.getColumnIndexOrThrow("is_fail");
      final int _cursorIndexOfIsTemp = _cursor.getColumnIndexOrThrow("is_temp");
      final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("download_url");
      final IndexUpdateEntity[] _result = new IndexUpdateEntity[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final IndexUpdateEntity _item;
        _item = new IndexUpdateEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpBundleFile;
        _tmpBundleFile = _cursor.getString(_cursorIndexOfBundleFile);
        _item.setBundleFile(_tmpBundleFile);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final int _tmpVersionCode;
        _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.setVersionCode(_tmpVersionCode);
        final String _tmpVersionName;
        _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        _item.setVersionName(_tmpVersionName);
        final String _tmpCreateAt;
        _tmpCreateAt = _cursor.getString(_cursorIndexOfCreateAt);
        _item.setCreateAt(_tmpCreateAt);
        final boolean _tmpIsDelete;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDelete);
        _tmpIsDelete = _tmp != 0;
        _item.setDelete(_tmpIsDelete);
        final boolean _tmpIsFail;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFail);
        _tmpIsFail = _tmp_1 != 0;
        _item.setFail(_tmpIsFail);
        final boolean _tmpIsTemp;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsTemp);
        _tmpIsTemp = _tmp_2 != 0;
        _item.setTemp(_tmpIsTemp);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownloadUrl);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an array rather than one entity: zero-length when no row has this id, otherwise every
  // matching row.
  @Override
  public IndexUpdateEntity[] findById(long id) {
    final String _sql = "SELECT * FROM index_update WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfBundleFile = _cursor.getColumnIndexOrThrow("bundle_file");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfVersionCode = _cursor.getColumnIndexOrThrow("version_code");
      final int _cursorIndexOfVersionName = _cursor.getColumnIndexOrThrow("version_name");
      final int _cursorIndexOfCreateAt = _cursor.getColumnIndexOrThrow("create_at");
      final int _cursorIndexOfIsDelete = _cursor.getColumnIndexOrThrow("is_delete");
      final int _cursorIndexOfIsFail = _cursor.getColumnIndexOrThrow("is_fail");
      final int _cursorIndexOfIsTemp = _cursor.getColumnIndexOrThrow("is_temp");
      final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("download_url");
      final IndexUpdateEntity[] _result = new IndexUpdateEntity[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final IndexUpdateEntity _item;
        _item = new IndexUpdateEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpBundleFile;
        _tmpBundleFile = _cursor.getString(_cursorIndexOfBundleFile);
        _item.setBundleFile(_tmpBundleFile);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final int _tmpVersionCode;
        _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.setVersionCode(_tmpVersionCode);
        final String _tmpVersionName;
        _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        _item.setVersionName(_tmpVersionName);
        final String _tmpCreateAt;
        _tmpCreateAt = _cursor.getString(_cursorIndexOfCreateAt);
        _item.setCreateAt(_tmpCreateAt);
        final boolean _tmpIsDelete;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDelete);
        _tmpIsDelete = _tmp != 0;
        _item.setDelete(_tmpIsDelete);
        final boolean _tmpIsFail;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFail);
        _tmpIsFail = _tmp_1 != 0;
        _item.setFail(_tmpIsFail);
        final boolean _tmpIsTemp;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsTemp);
        _tmpIsTemp = _tmp_2 != 0;
        _item.setTemp(_tmpIsTemp);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownloadUrl);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows with this version_name, highest version_code first. A null argument is bound as
  // SQL NULL, and version_name = NULL is never true, so it returns an empty array even when rows
  // hold a NULL version_name.
  @Override
  public IndexUpdateEntity[] findByVersionName(String version_name) {
    final String _sql = "SELECT * FROM index_update WHERE version_name = ? ORDER BY version_code DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (version_name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, version_name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfBundleFile = _cursor.getColumnIndexOrThrow("bundle_file");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOfVersionCode = _cursor.getColumnIndexOrThrow("version_code");
      final int _cursorIndexOfVersionName = _cursor.getColumnIndexOrThrow("version_name");
      final int _cursorIndexOfCreateAt = _cursor.getColumnIndexOrThrow("create_at");
      final int _cursorIndexOfIsDelete = _cursor.getColumnIndexOrThrow("is_delete");
      final int _cursorIndexOfIsFail = _cursor.getColumnIndexOrThrow("is_fail");
      final int _cursorIndexOfIsTemp = _cursor.getColumnIndexOrThrow("is_temp");
      final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("download_url");
      final IndexUpdateEntity[] _result = new IndexUpdateEntity[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final IndexUpdateEntity _item;
        _item = new IndexUpdateEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpBundleFile;
        _tmpBundleFile = _cursor.getString(_cursorIndexOfBundleFile);
        _item.setBundleFile(_tmpBundleFile);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final int _tmpVersionCode;
        _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.setVersionCode(_tmpVersionCode);
        final String _tmpVersionName;
        _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        _item.setVersionName(_tmpVersionName);
        final String _tmpCreateAt;
        _tmpCreateAt = _cursor.getString(_cursorIndexOfCreateAt);
        _item.setCreateAt(_tmpCreateAt);
        final boolean _tmpIsDelete;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDelete);
        _tmpIsDelete = _tmp != 0;
        _item.setDelete(_tmpIsDelete);
        final boolean _tmpIsFail;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFail);
        _tmpIsFail = _tmp_1 != 0;
        _item.setFail(_tmpIsFail);
        final boolean _tmpIsTemp;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsTemp);
        _tmpIsTemp = _tmp_2 != 0;
        _item.setTemp(_tmpIsTemp);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownloadUrl);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
