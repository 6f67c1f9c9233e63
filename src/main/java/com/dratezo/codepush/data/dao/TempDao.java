/*
 * Stores and looks up temp rows by key. No unique index is declared on key, so findByKey returns
 * every row with that key, or an empty array when there is none.
 */
package com.dratezo.codepush.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.dratezo.codepush.data.entity.TempEntity;

@Dao
public interface TempDao {
    @Insert
    void insertTempEntities(TempEntity... tempEntities);

    @Update
    void updateTempEntities(TempEntity... tempEntities);

    @Query("SELECT * FROM `temp` WHERE `key` = :key")
    TempEntity[] findByKey(String key);
}
