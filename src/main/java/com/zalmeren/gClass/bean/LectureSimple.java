/*
 * Holds a lecture's state, start time and user id, each with a plain getter and setter.
 */
package com.zalmeren.gClass.bean;

public class LectureSimple {
    private int state;
    private long starttime;
    private int userId;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
