/*
 * Reads and writes code-push update rows. Every list query sorts by version_code descending, so
 * element 0 of a non-empty result is the highest code. A query that matches nothing returns an
 * empty array.
 */
package com.dratezo.codepush.data.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.dratezo.codepush.data.entity.IndexUpdateEntity;

@Dao
public interface IndexUpdateDao {
    @Insert
    void insertEntities(IndexUpdateEntity... entitys);

    @Delete
    void deleteEntities(IndexUpdateEntity... entitys);

    @Update
    void updateEntities(IndexUpdateEntity... entitys);

    @Query("DELETE FROM `index_update` WHERE version_code = :version_code")
    void deleteByVersionCode(int version_code);

    /**
     * Either flag may match: (true, true) returns every failed row and every temp row.
     */
    @Query("SELECT * FROM index_update WHERE is_fail = :is_fail OR is_temp = :is_temp ORDER BY version_code DESC")
    IndexUpdateEntity[] findByIsFailOrIsTemp(boolean is_fail, boolean is_temp);

    @Query("SELECT * FROM index_update WHERE is_temp = :is_temp ORDER BY version_code DESC")
    IndexUpdateEntity[] findByIsTemp(boolean is_temp);

    @Query("SELECT * FROM `index_update` ORDER BY version_code DESC")
    IndexUpdateEntity[] findAll();

    @Query("SELECT * FROM index_update WHERE id = :id")
    IndexUpdateEntity[] findById(long id);

    @Query("SELECT * FROM index_update WHERE version_name = :version_name ORDER BY version_code DESC")
    IndexUpdateEntity[] findByVersionName(String version_name);
}
