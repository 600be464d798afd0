/*
 * Persists one user learning event as an ORMLite row in tb_userEvent, with every field mapped to a
 * column named by the matching constant. All identifiers are strings and learningTime is an int;
 * the methods are plain getters and setters.
 */
package com.zalmeren.gClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_userEvent")
public class UserEventState {
    public static final String USERID = "userId";
    public static final String LIVEID = "liveId";
    public static final String LECTUREID = "lectureId";
    public static final String CIRCLEID = "circleId";
    public static final String LEARNINGTIME = "learningTime";
    public static final String TYPE = "type";
    /**
     * userId is the id column, so the table holds at most one row per userId value, and ORMLite
     * updates and deletes find the row by it.
     */
    @DatabaseField(columnName = USERID,id = true)
    private String userId;
    @DatabaseField( columnName = LIVEID)
    private String liveId;
    @DatabaseField( columnName = LECTUREID)
    private String lectureId;
    @DatabaseField( columnName = CIRCLEID)
    private String circleId;
    /**
     * learningTime is a primitive int, so it reads as 0 when never set; this class does not fix
     * its unit.
     */
    @DatabaseField( columnName = LEARNINGTIME)
    private int learningTime;
    @DatabaseField( columnName = TYPE)
    private String type;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getLectureId() {
        return lectureId;
    }

    public void setLectureId(String lectureId) {
        this.lectureId = lectureId;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public int getLearningTime() {
        return learningTime;
    }

    public void setLearningTime(int learningTime) {
        this.learningTime = learningTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
