/*
 * Carries one item as a plain bean of seventeen fields, each with a matching getter and setter
 * that store or return the value unchanged. Nothing ties the fields to one another: state, the
 * several flags and themeType are bare ints with no range check, and startTime and invalidTime are
 * independent longs that the class never compares. Primitive fields start at 0 or false, so a
 * field the source never set cannot be told from an explicit zero or false.
 */
package com.zalmeren.gClass.bean;

public class MyBought {
    private String name;
    /**
     * itemId is an int here but a long in OrderDetail, so moving a value from there to here needs
     * a cast, and values above Integer.MAX_VALUE lose their high bits.
     */
    private int itemId;
    private int state;
    private String userName;
    private int circleId;
    private String url;
    private String description;
    private String jobName;
    private int liveId;
    private long startTime;
    private String tagName;
    private int exitFlag;
    private int identityCheckFlag;
    private long invalidTime;
    /**
     * The lower-case e in searchenableFlag carries into getSearchenableFlag and
     * setSearchenableFlag, so the bean property name is searchenableFlag, not searchEnableFlag.
     */
    private int searchenableFlag;
    private int themeType;
    private boolean teacherExist;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public int getLiveId() {
        return liveId;
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getExitFlag() {
        return exitFlag;
    }

    public void setExitFlag(int exitFlag) {
        this.exitFlag = exitFlag;
    }

    public int getIdentityCheckFlag() {
        return identityCheckFlag;
    }

    public void setIdentityCheckFlag(int identityCheckFlag) {
        this.identityCheckFlag = identityCheckFlag;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(long invalidTime) {
        this.invalidTime = invalidTime;
    }

    public int getSearchenableFlag() {
        return searchenableFlag;
    }

    public void setSearchenableFlag(int searchenableFlag) {
        this.searchenableFlag = searchenableFlag;
    }

    public int getThemeType() {
        return themeType;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    /**
     * As a boolean this field uses the is prefix, so the bean property is teacherExist; it reads
     * false until set.
     */
    public boolean isTeacherExist() {
        return teacherExist;
    }

    public void setTeacherExist(boolean teacherExist) {
        this.teacherExist = teacherExist;
    }
}
