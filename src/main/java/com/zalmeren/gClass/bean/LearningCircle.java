/*
 * Holds the details of one learning circle: ids, names, counts, join settings, a time span, goods
 * details and several boolean flags. Each field has one getter and one setter with no checks, so
 * any combination of values can be stored. It implements Serializable without a serialVersionUID,
 * so Java derives one from the class shape, and adding, removing or retyping a field changes it.
 * The boolean accessors do not share one naming pattern: some use get (getIsClick, getIsTrade,
 * getIsInvalid), some use is (isIsSourceType, isRequestReason, isIsPrompt), and the click setter
 * is spelled setisClick, so code that matches accessors by name must use these exact names.
 */
package com.zalmeren.gClass.bean;

import java.io.Serializable;

public class LearningCircle implements Serializable {
    private int exitFlag;
    private String icon;
    private int circleId;
    private String name;
    private boolean isClick;
    private boolean isTrade;
    private int lecturenum;
    private int membernum;
    private int days;
    /**
     * The only boxed number in the class, so it can hold null. Unboxing it into an int, for
     * example int f = getFatherId(), throws NullPointerException when it is null.
     */
    private Integer fatherId;
    private int joinType;
    private int privateLecture;
    private String username;
    private String sortLetters;
    private String background;
    private String comment;
    /**
     * startTime and endTime are longs and are set apart; nothing here keeps startTime before
     * endTime.
     */
    private long endTime;
    private int level;
    private int userId;
    /**
     * Stored apart from fatherId; setting one does not update the other.
     */
    private String fathername;
    /**
     * A long, unlike circleId and userId, which are ints.
     */
    private long goodsId;
    private String goodsInfo;
    private String introduce;
    private boolean isInvalid;
    private String joinCirclePrompt;
    private String refuseContent;
    private long startTime;
    private int subNum;
    private boolean isSourceType;
    private boolean requestReason;
    private boolean isPrompt;

    public int getExitFlag() {
        return exitFlag;
    }

    public void setExitFlag(int exitFlag) {
        this.exitFlag = exitFlag;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Uses the get prefix for a boolean; its setter is setisClick, with a lowercase i after set.
     */
    public boolean getIsClick() {
        return isClick;
    }

    public void setisClick(boolean isClick) {
        this.isClick = isClick;
    }

    public boolean getIsTrade() {
        return isTrade;
    }

    public void setIsTrade(boolean isTrade) {
        this.isTrade = isTrade;
    }

    public int getLecturenum() {
        return lecturenum;
    }

    public void setLecturenum(int lecturenum) {
        this.lecturenum = lecturenum;
    }

    public int getMembernum() {
        return membernum;
    }

    public void setMembernum(int membernum) {
        this.membernum = membernum;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public Integer getFatherId() {
        return fatherId;
    }

    public void setFatherId(Integer fatherId) {
        this.fatherId = fatherId;
    }

    public int getJoinType() {
        return joinType;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public int getPrivateLecture() {
        return privateLecture;
    }

    public void setPrivateLecture(int privateLecture) {
        this.privateLecture = privateLecture;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFathername() {
        return fathername;
    }

    public void setFathername(String fathername) {
        this.fathername = fathername;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(String goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public boolean getIsInvalid() {
        return isInvalid;
    }

    public void setIsInvalid(boolean isInvalid) {
        this.isInvalid = isInvalid;
    }

    public String getJoinCirclePrompt() {
        return joinCirclePrompt;
    }

    public void setJoinCirclePrompt(String joinCirclePrompt) {
        this.joinCirclePrompt = joinCirclePrompt;
    }

    public String getRefuseContent() {
        return refuseContent;
    }

    public void setRefuseContent(String refuseContent) {
        this.refuseContent = refuseContent;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getSubNum() {
        return subNum;
    }

    public void setSubNum(int subNum) {
        this.subNum = subNum;
    }

    /**
     * The doubled prefix (isIs) comes from putting is in front of a field already named
     * isSourceType; the setter is setIsSourceType.
     */
    public boolean isIsSourceType() {
        return isSourceType;
    }

    public void setIsSourceType(boolean isSourceType) {
        this.isSourceType = isSourceType;
    }

    public boolean isRequestReason() {
        return requestReason;
    }

    public void setRequestReason(boolean requestReason) {
        this.requestReason = requestReason;
    }

    public boolean isIsPrompt() {
        return isPrompt;
    }

    public void setIsPrompt(boolean isPrompt) {
        this.isPrompt = isPrompt;
    }
}
