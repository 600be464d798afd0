/*
 * Holds the figures of one coupon template: its id and name, a limit type and two counts. Each
 * field has a plain getter and setter.
 */
package com.zalmeren.gClass.bean;

public class Coupon {
    private int limitType;
    private String templetName;
    /**
     * maxNum and nowNum are independent ints: nothing here keeps nowNum at or below maxNum, and
     * both read 0 until set.
     */
    private int maxNum;
    private int nowNum;
    private int templetId;

    public int getLimitType() {
        return limitType;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public String getTempletName() {
        return templetName;
    }

    public void setTempletName(String templetName) {
        this.templetName = templetName;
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

    public int getTempletId() {
        return templetId;
    }

    public void setTempletId(int templetId) {
        this.templetId = templetId;
    }
}
