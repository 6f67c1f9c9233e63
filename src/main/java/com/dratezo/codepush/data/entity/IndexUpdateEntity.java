/*
 * Room maps each getter and setter pair to one column of index_update. Column names come from the
 * @ColumnInfo annotations, or from the field name for md5.
 */
package com.dratezo.codepush.data.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One code-push update: its version, where it is downloaded from and its md5, the unpacked bundle
 * file, and whether it waits to be taken (temp), failed, or was deleted.
 */
@Entity(tableName = "index_update")
public class IndexUpdateEntity {
    @PrimaryKey(autoGenerate = true)
    private long id;
    @ColumnInfo(name = "bundle_file")
    private String bundleFile;
    private String md5;
    /**
     * The DAO queries sort and delete by this value, so the highest code comes first in every list
     * query.
     */
    @ColumnInfo(name = "version_code")
    private int versionCode;
    @ColumnInfo(name = "version_name")
    private String versionName;
    /**
     * Stored as text, in whatever format the code that sets it uses.
     */
    @ColumnInfo(name = "create_at")
    private String createAt;
    /**
     * Room stores each of these boolean flags as an INTEGER column holding 0 or 1. The DAO queries
     * compare the flags against their boolean parameters in that form.
     */
    @ColumnInfo(name = "is_delete")
    private boolean delete;
    @ColumnInfo(name = "is_fail")
    private boolean fail;
    @ColumnInfo(name = "is_temp")
    private boolean temp;
    @ColumnInfo(name = "download_url")
    private String downloadUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBundleFile() {
        return bundleFile;
    }

    public void setBundleFile(String bundleFile) {
        this.bundleFile = bundleFile;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isFail() {
        return fail;
    }

    public void setFail(boolean fail) {
        this.fail = fail;
    }

    public boolean isTemp() {
        return temp;
    }

    public void setTemp(boolean temp) {
        this.temp = temp;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
