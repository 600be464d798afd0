/*
 * Pairs one good with a list of coupon entries. ListBean holds a coupon id, the user it belongs to
 * and a chosen state, and GoodBean holds the good's descriptive strings, ids, timing and counts.
 * Neither class derives one field from another. The outer getters return the very list and good
 * objects last set, so no copy is made and edits show through. Both list and good are null until
 * set.
 */
package com.zalmeren.gClass.bean;

import java.util.List;

public class Voucher {
    /**
     * Each entry carries its own isChoose, so any number of entries can be marked chosen at once;
     * nothing here limits that to one.
     */
    private List<ListBean> list;
    private GoodBean good;

    public static class ListBean {
        /**
         * couponId is a String while userId is an int, so the two compare differently: couponId
         * needs equals, while userId works with ==.
         */
        private String couponId;
        /**
         * The field is named isChoose and its accessors are isChoose() and setIsChoose(boolean);
         * it reads false until set.
         */
        private boolean isChoose;
        private int userId;

        public String getCouponId() {
            return couponId;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public boolean isChoose() {
            return isChoose;
        }

        public void setIsChoose(boolean isChoose) {
            this.isChoose = isChoose;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }
    }

    /**
     * Mixes live fields (liveId, liveStartTime, themeType) with item fields (itemType, itemId) in
     * one flat class, each settable on its own. Unset ints read 0 and unset Strings read null, so
     * a 0 id can simply mean that it was never set.
     */
    public static class GoodBean {
        private String name;
        private int itemType;
        /**
         * duration is kept as a String rather than a number, so any arithmetic on it needs parsing
         * by the caller.
         */
        private String duration;
        private int itemId;
        private String url;
        private int state;
        private int circleId;
        private String description;
        private String jobName;
        private int liveId;
        /**
         * liveStartTime is a long, and no unit is fixed here.
         */
        private long liveStartTime;
        private int themeType;
        private String userName;
        private String workName;
        private int exitFlag;
        /**
         * lectureNum, maxNum and nowNum are independent ints; nothing here keeps nowNum at or
         * below maxNum, so a caller showing them must not assume it.
         */
        private int lectureNum;
        private int maxNum;
        private int nowNum;
        /**
         * searchenable is an int, so any value is stored as given.
         */
        private int searchenable;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public int getItemId() {
            return itemId;
        }

        public void setItemId(int itemId) {
            this.itemId = itemId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getCircleId() {
            return circleId;
        }

        public void setCircleId(int circleId) {
            this.circleId = circleId;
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

        public long getLiveStartTime() {
            return liveStartTime;
        }

        public void setLiveStartTime(long liveStartTime) {
            this.liveStartTime = liveStartTime;
        }

        public int getThemeType() {
            return themeType;
        }

        public void setThemeType(int themeType) {
            this.themeType = themeType;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getWorkName() {
            return workName;
        }

        public void setWorkName(String workName) {
            this.workName = workName;
        }

        public int getExitFlag() {
            return exitFlag;
        }

        public void setExitFlag(int exitFlag) {
            this.exitFlag = exitFlag;
        }

        public int getLectureNum() {
            return lectureNum;
        }

        public void setLectureNum(int lectureNum) {
            this.lectureNum = lectureNum;
        }

        public int getMaxNum() {
            return maxNum;
        }

        public void setMaxNum(int maxNum) {
            this.maxNum = maxNum;
        }

        public int getNowNum() {
            return nowNum;
        }

        public void setNowNum(int nowNum) {
            this.nowNum = nowNum;
        }

        public int getSearchenable() {
            return searchenable;
        }

        public void setSearchenable(int searchenable) {
            this.searchenable = searchenable;
        }
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public GoodBean getGood() {
        return good;
    }

    public void setGood(GoodBean good) {
        this.good = good;
    }
}
