/*
 * Room entity for the temp table; each row links a key string to one index_update row.
 */
package com.dratezo.codepush.data.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Points the name in key at the update that waits to be taken (update_id).
 */
@Entity(tableName = "temp")
public class TempEntity {
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String key;
    /**
     * Holds an index_update id. No foreign key is declared, so the two tables stay in step only
     * through the code that writes both.
     */
    @ColumnInfo(name = "update_id")
    private long updateId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getUpdateId() {
        return updateId;
    }

    public void setUpdateId(long updateId) {
        this.updateId = updateId;
    }
}
