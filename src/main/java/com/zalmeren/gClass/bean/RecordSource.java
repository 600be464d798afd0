/*
 * Holds one source entry as a bean of twelve fields: three strings (sourceurl, trackUrl,
 * filePath), int type, page, order, time, id and sourceId, and booleans finish, hide and sortFlag.
 * Every accessor stores or returns the value unchanged, and primitive fields start at 0 or false.
 */
package com.zalmeren.gClass.bean;

public class RecordSource {
    private int type;
    private boolean finish;
    private boolean hide;
    private String sourceurl;
    private String filePath;
    private int page;
    /**
     * id and sourceId are separate ints with separate accessors; nothing in the class ties one to
     * the other.
     */
    private int id;
    private String trackUrl;
    /**
     * order is kept as given; the class neither sorts by it nor checks it against sortFlag.
     */
    private int order;
    private int time;
    private boolean sortFlag;
    private int sourceId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public String getSourceurl() {
        return sourceurl;
    }

    public void setSourceurl(String sourceurl) {
        this.sourceurl = sourceurl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public boolean isSortFlag() {
        return sortFlag;
    }

    public void setSortFlag(boolean sortFlag) {
        this.sortFlag = sortFlag;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }
}
