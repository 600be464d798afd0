/*
 * Maps each annotated field to a column of the tb_announcement table through ORMLite. The key is
 * supplied by the caller rather than generated. Besides the accessors there is no logic.
 */
package com.zalmeren.gClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A row of the ORMLite table tb_announcement; id is the key the caller supplies.
 */
@DatabaseTable(tableName = "tb_announcement")
public class Announcement {
    /**
     * A caller-set primary key, so storing two announcements with the same id refers to one row.
     */
    @DatabaseField(id = true)
    private int id;
    /**
     * Stored as a column and read back through getIsRead.
     */
    @DatabaseField
    private boolean isRead;
    @DatabaseField
    private String title;
    @DatabaseField
    private String userId;
    @DatabaseField
    private long publishTime;
    /**
     * An int flag that reads 0 until set.
     */
    @DatabaseField
    private int topFlag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The getter is named getIsRead, which does not change the column name, because ORMLite reads
     * the annotated field directly.
     */
    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public int getTopFlag() {
        return topFlag;
    }

    public void setTopFlag(int topFlag) {
        this.topFlag = topFlag;
    }
}
