/*
 * Holds one lecture entry extended with two time figures, learningTime and totalTime, alongside
 * the same kind of lecture, teacher and timing fields found in the lecture entries of Find. It is
 * a plain value holder: each field has a getter and setter, and nothing links or checks the fields
 * against each other.
 */
package com.zalmeren.gClass.bean;

public class HistoryLecture {
    private int state;
    /**
     * learningTime and totalTime are both ints and are stored apart, so nothing here keeps
     * learningTime at or below totalTime.
     */
    private int learningTime;
    private int id;
    private String name;
    /**
     * Because both values are ints, dividing them in Java truncates (30 / 120 gives 0), so any
     * ratio must be computed in floating point and must guard against totalTime being 0.
     */
    private int totalTime;
    private String username;
    private String coverurl;
    private String description;
    private int liveId;
    private String jobname;
    private int identityCheckFlag;
    /**
     * A long, unlike the int ids and times in this class.
     */
    private long starttime;
    private int userId;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getLearningTime() {
        return learningTime;
    }

    public void setLearningTime(int learningTime) {
        this.learningTime = learningTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCoverurl() {
        return coverurl;
    }

    public void setCoverurl(String coverurl) {
        this.coverurl = coverurl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLiveId() {
        return liveId;
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public String getJobname() {
        return jobname;
    }

    public void setJobname(String jobname) {
        this.jobname = jobname;
    }

    public int getIdentityCheckFlag() {
        return identityCheckFlag;
    }

    public void setIdentityCheckFlag(int identityCheckFlag) {
        this.identityCheckFlag = identityCheckFlag;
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
