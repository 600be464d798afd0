/*
 * Holds a circle's status data: its state, its search and public flags, its id, remark, icon, name
 * and a request id. There are getters and setters only.
 */
package com.zalmeren.gClass.bean;

public class CircleState {
    private int states;
    /**
     * Both flags read false until set.
     */
    private boolean searchenable;
    private boolean ispublic;
    /**
     * The circle id and request id both read 0 until set.
     */
    private int circleId;
    private String remark;
    private String icon;
    private String name;
    private int requestId;

    public int getStates() {
        return states;
    }

    public void setStates(int states) {
        this.states = states;
    }

    public boolean isSearchenable() {
        return searchenable;
    }

    public void setSearchenable(boolean searchenable) {
        this.searchenable = searchenable;
    }

    /**
     * The getter is named ispublic() rather than isIspublic(), while the setter is setIspublic.
     */
    public boolean ispublic() {
        return ispublic;
    }

    public void setIspublic(boolean ispublic) {
        this.ispublic = ispublic;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }
}
