/*
 * Holds one homework or exam record for a user as plain values: names for the exam, lecture, theme
 * and circle, plus scores, a pass line, timestamps and several int flags. Each accessor stores or
 * returns its field unchanged, so nothing here computes whether the work passed, is late or is
 * complete. Those facts must be read from the stored values. Unset fields stay null or 0.
 */
package com.zalmeren.gClass.bean;

public class NewHomework {

    private String userName;
    /**
     * endTime and submitTime are longs with no unit fixed here; no method compares them, so
     * outtimeFlag is not derived from them.
     */
    private long endTime;
    /**
     * outtimeFlag, correctFlag, saveFlag and completeFlag are ints rather than booleans, and their
     * setters accept any value, so the class does not limit them to 0 and 1.
     */
    private int outtimeFlag;
    private long submitTime;
    private int correctFlag;
    private int saveFlag;
    /**
     * subScore, examScore and passLine are ints, so fractional scores cannot be held, and no
     * method checks a score against passLine.
     */
    private int subScore;
    private int examScore;
    private String themeName;
    private String circleName;
    private String lectureName;
    private int userId;
    private int completeFlag;
    private int examId;
    private String examName;
    /**
     * examType is an int with no constants defined in this class for its values.
     */
    private int examType;
    private int passLine;
    private String icon;


    public int getCompleteFlag() {
        return completeFlag;
    }

    public void setCompleteFlag(int completeFlag) {
        this.completeFlag = completeFlag;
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

    public String getLectureName() {
        return lectureName;
    }

    public void setLectureName(String lectureName) {
        this.lectureName = lectureName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getOuttimeFlag() {
        return outtimeFlag;
    }

    public void setOuttimeFlag(int outtimeFlag) {
        this.outtimeFlag = outtimeFlag;
    }

    public int getExamScore() {
        return examScore;
    }

    public void setExamScore(int examScore) {
        this.examScore = examScore;
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    public int getCorrectFlag() {
        return correctFlag;
    }

    public void setCorrectFlag(int correctFlag) {
        this.correctFlag = correctFlag;
    }

    public int getSaveFlag() {
        return saveFlag;
    }

    public void setSaveFlag(int saveFlag) {
        this.saveFlag = saveFlag;
    }

    public int getSubScore() {
        return subScore;
    }

    public void setSubScore(int subScore) {
        this.subScore = subScore;
    }

    public int getExamType() {
        return examType;
    }

    public void setExamType(int examType) {
        this.examType = examType;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public int getPassLine() {
        return passLine;
    }

    public void setPassLine(int passLine) {
        this.passLine = passLine;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
