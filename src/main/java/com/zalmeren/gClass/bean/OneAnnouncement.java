/*
 * Holds a title, content and publishTime with plain accessors; publishTime is a long stored as
 * given that reads 0 until set, and the class never converts or formats it.
 */
package com.zalmeren.gClass.bean;

public class OneAnnouncement {
    private String content;
    private long publishTime;
    private String title;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
