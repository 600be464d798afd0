/*
 * Holds one specialist's profile as plain values, including names, an introduction, an image
 * string and a list of tags. The accessors store and return them unchanged, with no validation.
 */
package com.zalmeren.gClass.bean;

import java.util.List;

/**
 * 专家信息
 */
public class Specialist {
    private String introduce;
    private String jobname;
    private String officename;
    private String truename;
    /**
     * userId is an int, matching the int userId in NewChairs.LectureListEntity but not the String
     * userId in PushMessage.
     */
    private int userId;
    private String workname;
    /**
     * The tag list is null until setTag is called, and getTag returns the same list that was
     * passed in, so changes made through either reference show up in both.
     */
    private List<String> tag;
    private String img;

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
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

    public List<String> getTag() {
        return tag;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
