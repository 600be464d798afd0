/*
 * Carries three int values, a hide flag, a page and a source id, with accessors that store and
 * return them unchanged; unset values read as 0.
 */
package com.zalmeren.gClass.bean;

public class RecordSourceSimple {
    private  int hideFlag;
    private int page;
    private  int sourceId;

    public int getHideFlag() {
        return hideFlag;
    }

    public void setHideFlag(int hideFlag) {
        this.hideFlag = hideFlag;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }
}
