/*
 * Holds a comment summary as three separate values: an average, a count and an id string. The
 * accessors store and return them unchanged, and nothing keeps the average consistent with the
 * count.
 */
package com.zalmeren.gClass.bean;

public class CommentInfo {
    private double commentAvg;
    private int commentCount;
    private String commentIds;

    public double getCommentAvg() {
        return commentAvg;
    }

    public void setCommentAvg(double commentAvg) {
        this.commentAvg = commentAvg;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getCommentIds() {
        return commentIds;
    }

    public void setCommentIds(String commentIds) {
        this.commentIds = commentIds;
    }
}
