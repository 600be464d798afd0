/*
 * Holds one question: its id, title, text, the asker's id and name, an ask time, an answer time, a
 * lock flag and a list of image addresses. Plain getters and setters only.
 */
package com.zalmeren.gClass.bean;

import java.util.List;

public class LectureQuestion {
    /**
     * Null until setImgurl runs. The getter returns this same list, so changes the caller makes
     * through it change the question.
     */
    private List<String> imgurl;
    private String title;
    /**
     * asktime is a long but answertime is an int, so the two cannot be subtracted or compared
     * without widening answertime.
     */
    private long asktime;
    /**
     * A String here, while the other beans in this package keep userId as an int, so values must
     * be converted when moved between them.
     */
    private String userId;
    private String content;
    private String username;
    private int questionId;
    private int answertime;
    private boolean islock;

    public List<String> getImgurl() {
        return imgurl;
    }

    public void setImgurl(List<String> imgurl) {
        this.imgurl = imgurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getAsktime() {
        return asktime;
    }

    public void setAsktime(long asktime) {
        this.asktime = asktime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getAnswertime() {
        return answertime;
    }

    public void setAnswertime(int answertime) {
        this.answertime = answertime;
    }

    /**
     * Uses the get prefix for a boolean, which matches setIslock.
     */
    public boolean getIslock() {
        return islock;
    }

    public void setIslock(boolean islock) {
        this.islock = islock;
    }
}
