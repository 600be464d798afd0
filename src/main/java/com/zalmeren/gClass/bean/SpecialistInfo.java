/*
 * Holds one specialist's profile as plain data: text fields for name, job, office and
 * introduction, a numeric user id, a tag list and a list of NewChairs.LectureListEntity entries.
 * Every member is a field with a getter and setter pair and no logic, so values are read back
 * exactly as they were set.
 */
package com.zalmeren.gClass.bean;

import java.util.List;

public class SpecialistInfo {
    private String img;
    private String introduce;
    /**
     * Because the getter is isIsintroduce, JavaBeans introspection sees this boolean as the
     * property isintroduce; it stays false until set.
     */
    private boolean isintroduce;
    private String jobname;
    private String officename;
    private String truename;
    private int userId;
    private String workname;
    private List<NewChairs.LectureListEntity> lectureList;
    private List<String> tag;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public boolean isIsintroduce() {
        return isintroduce;
    }

    public void setIsintroduce(boolean isintroduce) {
        this.isintroduce = isintroduce;
    }

    public String getJobname() {
        return jobname;
    }

    public void setJobname(String jobname) {
        this.jobname = jobname;
    }

    public String getOfficename() {
        return officename;
    }

    public void setOfficename(String officename) {
        this.officename = officename;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getWorkname() {
        return workname;
    }

    public void setWorkname(String workname) {
        this.workname = workname;
    }

    public List<NewChairs.LectureListEntity> getLectureList() {
        return lectureList;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getLectureList; null is accepted and returned as is.
     */
    public void setLectureList(List<NewChairs.LectureListEntity> lectureList) {
        this.lectureList = lectureList;
    }

    public List<String> getTag() {
        return tag;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }
}
