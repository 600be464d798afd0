/*
 * Carries one homework or exam entry as plain data: identifiers and names, an end time, a publish
 * flag, a has-sub flag and three counters. Every method is a bare getter or setter, so nothing
 * relates correctNum, submitNum and joinNum to each other. Any ratio or bound between them has to
 * be checked by the caller.
 */
package com.zalmeren.gClass.bean;

public class TeacherHomework {
    /**
     * The counters are int and default to 0, so an entry whose counts were never set reads as zero
     * rather than as unknown.
     */
    private int correctNum;
    private long endTime;
    private int examId;
    private String examName;
    private int joinNum;
    private String objectName;
    private int objectType;
    private boolean haveSub;
    private int publishFlag;
    private int submitNum;

    public int getCorrectNum() {
        return correctNum;
    }

    public void setCorrectNum(int correctNum) {
        this.correctNum = correctNum;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getExamId() {
        return examId;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public int getJoinNum() {
        return joinNum;
    }

    public void setJoinNum(int joinNum) {
        this.joinNum = joinNum;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public int getPublishFlag() {
        return publishFlag;
    }

    public void setPublishFlag(int publishFlag) {
        this.publishFlag = publishFlag;
    }

    public int getSubmitNum() {
        return submitNum;
    }

    public void setSubmitNum(int submitNum) {
        this.submitNum = submitNum;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    /**
     * Getter named isHaveSub for the boolean haveSub, giving the JavaBeans property haveSub.
     */
    public boolean isHaveSub() {
        return haveSub;
    }

    public void setHaveSub(boolean haveSub) {
        this.haveSub = haveSub;
    }

}
