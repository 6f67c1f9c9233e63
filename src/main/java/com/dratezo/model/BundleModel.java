/*
 * Room fills a model through the six-argument constructor plus setId. The Parcelable methods write
 * the same seven values, so a copy rebuilt from a Parcel keeps its id and can still be updated or
 * deleted by it.
 */
package com.dratezo.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One stored JS bundle setting (table bundles). It travels in Bundles, so it is Parcelable, id
 * included.
 */
@Entity(tableName = "bundles")
public class BundleModel implements Parcelable {
    /**
     * 0 until Room assigns the next id on insert. No stored row has id 0, so a model still at 0
     * matches nothing on update or delete.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    @ColumnInfo(name = "project_name")
    private String projectName;
    private String ip;
    private String port;
    private String entry;
    @ColumnInfo(name = "module_name")
    private String moduleName;
    @ColumnInfo(name = "load_mode")
    @LoadMode
    private String loadMode;

    @Ignore
    public BundleModel() {
    }

    public BundleModel(String projectName, String ip, String port, String entry, String moduleName, String loadMode) {
        this.projectName = projectName;
        this.ip = ip;
        this.port = port;
        this.entry = entry;
        this.moduleName = moduleName;
        this.loadMode = loadMode;
    }

    protected BundleModel(Parcel in) {
        // Java evaluates these arguments left to right, so the six strings are read in the order
        // writeToParcel wrote them. id comes last on both sides; a new field must be added at the
        // same position in both methods.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        id = in.readInt();
    }

    public static final Creator<BundleModel> CREATOR = new Creator<BundleModel>() {
        @Override
        public BundleModel createFromParcel(Parcel in) {
            return new BundleModel(in);
        }

        @Override
        public BundleModel[] newArray(int size) {
            return new BundleModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(projectName);
        dest.writeString(ip);
        dest.writeString(port);
        dest.writeString(entry);
        dest.writeString(moduleName);
        dest.writeString(loadMode);
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getLoadMode() {
        return loadMode;
    }

    public void setLoadMode(@LoadMode String loadMode) {
        this.loadMode = loadMode;
    }

    @Override
    public String toString() {
        return "BundleModel{id=" + id + ", projectName=" + projectName + ", ip=" + ip + ", port=" + port
                + ", entry=" + entry + ", moduleName=" + moduleName + ", loadMode=" + loadMode + "}";
    }
}
