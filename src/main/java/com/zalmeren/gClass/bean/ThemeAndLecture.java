/*
 * Holds one theme or lecture entry: text fields for description, name and url, int ids and flags,
 * and a long startTime. Each field has a plain getter and setter, and none is checked or derived,
 * so any int, negatives included, is stored as given. The ints and the long read 0 and the Strings
 * read null until set.
 */
package com.zalmeren.gClass.bean;

public class ThemeAndLecture {
    private String description;
    private int liveId;
    private String name;
    private int state;
    private String url;
    private int circleId;
    /**
     * exitFlag and searchenableFlag are ints, not booleans, so any value is kept and callers must
     * agree on which values they use.
     */
    private int exitFlag;
    private int searchenableFlag;
    private long startTime;
    private int themeType;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public int getExitFlag() {
        return exitFlag;
    }

    public void setExitFlag(int exitFlag) {
        this.exitFlag = exitFlag;
    }

    public int getSearchenableFlag() {
        return searchenableFlag;
    }

    public void setSearchenableFlag(int searchenableFlag) {
        this.searchenableFlag = searchenableFlag;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getThemeType() {
        return themeType;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }
}
