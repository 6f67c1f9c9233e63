/*
 * Stores and reads TempEntity rows of the temp table, each holding a key and an update_id, through
 * one RoomDatabase. Insert and full-row update each run their whole batch in a single transaction,
 * so an abort on any entity rolls back the rest of that call. findByKey binds the key into a
 * pooled query and copies each matching row into an array sized to the row count.
 */
package com.dratezo.codepush.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dratezo.codepush.data.entity.TempEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TempDao_Impl implements TempDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfTempEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTempEntity;

  public TempDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTempEntity = new EntityInsertionAdapter<TempEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so that SQLite can assign the key; OR ABORT
        // throws on a conflict instead of replacing the row.
        return "INSERT OR ABORT INTO `temp`(`id`,`key`,`update_id`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TempEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKey());
        }
        stmt.bindLong(3, value.getUpdateId());
      }
    };
    this.__updateAdapterOfTempEntity = new EntityDeletionOrUpdateAdapter<TempEntity>(__db) {
      @Override
      public String createQuery() {
        // id is both set and matched, with the same value bound twice, so the key stays unchanged.
        return "UPDATE OR ABORT `temp` SET `id` = ?,`key` = ?,`update_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TempEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKey());
        }
        stmt.bindLong(3, value.getUpdateId());
        stmt.bindLong(4, value.getId());
      }
    };
  }

  // Inserts all entities in one transaction; if one aborts, endTransaction rolls back the others
  // from this call.
  @Override
  public void insertTempEntities(TempEntity... tempEntities) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTempEntity.insert(tempEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates all entities by id in one transaction; rows that match no id are skipped, and the
  // count is dropped.
  @Override
  public void updateTempEntities(TempEntity... tempEntities) {
    __db.beginTransaction();
    try {
      __updateAdapterOfTempEntity.handleMultiple(tempEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns every row with this key, zero-length when none match; a null key binds SQL NULL, which
  // never compares equal, so it returns an empty array.
  @Override
  public TempEntity[] findByKey(String key) {
    final String _sql = "SELECT * FROM `temp` WHERE `key` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfUpdateId = _cursor.getColumnIndexOrThrow("update_id");
      final TempEntity[] _result = new TempEntity[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final TempEntity _item;
        _item = new TempEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        _item.setKey(_tmpKey);
        final long _tmpUpdateId;
        _tmpUpdateId = _cursor.getLong(_cursorIndexOfUpdateId);
        _item.setUpdateId(_tmpUpdateId);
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
