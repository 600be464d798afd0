/*
 * Holds a live state: a long goods id, an int state and a deleted flag, each with a getter and
 * setter.
 */
package com.zalmeren.gClass.bean;

public class LiveState {
    private long goodsId;
    private int state;
    private boolean isdelete;

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * The doubled prefix comes from putting is in front of the field isdelete; the setter is
     * setIsdelete.
     */
    public boolean isIsdelete() {
        return isdelete;
    }

    public void setIsdelete(boolean isdelete) {
        this.isdelete = isdelete;
    }
}
