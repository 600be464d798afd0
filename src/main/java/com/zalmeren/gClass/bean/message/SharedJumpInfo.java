/*
 * A plain data holder for a shared jump target: a description, a name, a url, a goods id and a
 * state, each passed through a getter and setter with no checks or conversion.
 */
package com.zalmeren.gClass.bean.message;

public class SharedJumpInfo {
    private String description;
    private String name;
    private String url;
    /**
     * goodsId and state are primitives, so an instance whose setters never ran reports 0 for both,
     * while the three strings report null.
     */
    private long goodsId;
    private int state;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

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
}
