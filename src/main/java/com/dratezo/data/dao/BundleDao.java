/*
 * Declares the four operations on the bundles table; Room maps each annotation to SQL run against
 * BundleModel rows.
 */
package com.dratezo.data.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.dratezo.model.BundleModel;

import java.util.List;

@Dao
public interface BundleDao {

    @Insert
    void insert(BundleModel bundleModel);

    @Delete
    void delete(BundleModel bundleModel);

    @Update
    void update(BundleModel bundleModel);

    /**
     * Highest id first, so with AUTOINCREMENT ids the most recently inserted row comes first.
     */
    @Query("SELECT * FROM bundles order by id desc")
    List<BundleModel> getAll();
}
