/*
 * Maps each annotated field to a column of tb_cloud_document through ORMLite, keyed by a path
 * string. It has no logic beyond the accessors.
 */
package com.zalmeren.gClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A row of the ORMLite table tb_cloud_document; path is the key the caller supplies.
 */
@DatabaseTable(tableName = "tb_cloud_document")
public class CloudDocument {
    /**
     * The path is the caller-set primary key, so there is at most one row per path.
     */
    @DatabaseField(id = true)
    private String path;
    @DatabaseField
    private int number;
    @DatabaseField
    private int state;
    /**
     * Progress and state are plain ints, both 0 until set.
     */
    @DatabaseField
    private int progress;
    @DatabaseField
    private int parentFolderId;
    /**
     * A long, so the size does not overflow for files above the int range.
     */
    @DatabaseField
    private long size;
    /**
     * Stores the id of the user the row belongs to.
     */
    @DatabaseField
    private String userId;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(int parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
