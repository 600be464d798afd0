/*
 * Holds one exam entry: an id, a name, start and end times as longs, a duration, score-related
 * ints and several int flags. Every field has a plain getter and setter with no checks, so nothing
 * ties endTime to startTime plus examDuration or compares goal with passLine. The ints and longs
 * read 0 and examName reads null until set.
 */
package com.zalmeren.gClass.bean.message;

public class ExamBean {
    private int examId;
    private int goal;
    private long endTime;
    /**
     * outtimeFlag, submitFlag and gradeFlag are ints rather than booleans, so any value is kept
     * and callers decide what each one means.
     */
    private int outtimeFlag;
    /**
     * examDuration is an int, and no unit is fixed here.
     */
    private int examDuration;
    private String examName;
    private long startTime;
    private int submitFlag;
    private int gradeFlag;
    private int passLine;

    public int getExamId() {
        return examId;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getOuttimeFlag() {
        return outtimeFlag;
    }

    public void setOuttimeFlag(int outtimeFlag) {
        this.outtimeFlag = outtimeFlag;
    }

    public int getExamDuration() {
        return examDuration;
    }

    public void setExamDuration(int examDuration) {
        this.examDuration = examDuration;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getSubmitFlag() {
        return submitFlag;
    }

    public void setSubmitFlag(int submitFlag) {
        this.submitFlag = submitFlag;
    }

    public int getGradeFlag() {
        return gradeFlag;
    }

    public void setGradeFlag(int gradeFlag) {
        this.gradeFlag = gradeFlag;
    }

    public int getPassLine() {
        return passLine;
    }

    public void setPassLine(int passLine) {
        this.passLine = passLine;
    }
}
