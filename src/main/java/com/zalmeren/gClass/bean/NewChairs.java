/*
 * Groups a list of lecture entries with a single URL string, and defines each entry as the nested
 * LectureListEntity, a flat holder of forty-two values. Every accessor only stores or returns its
 * field, with no copying, checking or derived values, so callers see exactly what was set. Unset
 * fields keep Java defaults: null for strings and the list, 0 or false for numbers and flags. The
 * one exception is memberTrade, which starts at -1.
 */
package com.zalmeren.gClass.bean;

import java.util.List;

public class NewChairs {

    /**
     * The list is null until setLectureList is called, and the getter hands back that same list
     * object, so adding or removing entries through it changes this holder's contents.
     */
    private List<LectureListEntity> lectureList;
    /**
     * lectureUrl is one string for the whole object rather than a value kept per entry like
     * coverurl.
     */
    private String lectureUrl;

    public String getLectureUrl() {
        return lectureUrl;
    }

    public void setLectureUrl(String lectureUrl) {
        this.lectureUrl = lectureUrl;
    }

    public List<LectureListEntity> getLectureList() {
        return lectureList;
    }

    public void setLectureList(List<LectureListEntity> lectureList) {
        this.lectureList = lectureList;
    }

    /**
     * Because it is static, an entry holds no reference to an enclosing NewChairs and can be
     * created on its own with new NewChairs.LectureListEntity().
     */
    public static class LectureListEntity {

        private String coverurl;
        private String description;
        /**
         * id and liveId here are ints, while LiveRecord stores its liveId as a String, so the two
         * cannot be compared without converting one of them.
         */
        private int id;
        /**
         * isdisable, isdelete and istop are primitive booleans, so an entry reports false for them
         * until set and cannot represent an absent value.
         */
        private boolean isdisable;
        private String name;
        private int praisepoint;
        /**
         * state and the various Flag fields are plain ints; this class defines no constants for
         * their values, and the setters accept any number.
         */
        private int state;
        /**
         * updatetime, starttime, endtime, totalTime and learningTime are longs with no unit fixed
         * here; nothing relates learningTime to totalTime or endtime to starttime.
         */
        private long updatetime;
        private String useridentity;
        private String username;
        private boolean isdelete;
        private boolean istop;
        private int classifyId;
        private int checkFlag;
        private int publishFlag;
        private int specknum;
        private int asknum;
        private int joinnum;
        private int answernum;
        private int actualnum;
        private int userId;
        /**
         * useridentityDes is a separate string beside useridentity; setting one does not update
         * the other.
         */
        private String useridentityDes;
        private long starttime;
        private long endtime;
        private int liveId;
        private String tagname;
        /**
         * price is held as a double and returned unchanged; no currency or scale is attached to
         * it.
         */
        private double price;
        private String jobname;
        private String officename;
        private String workname;
        private int identityCheckFlag;
        private boolean teacherExist;
        /**
         * memberTrade is the only field with a non-zero default, so an entry whose setter is never
         * called reports -1, which a caller can tell apart from an explicit 0.
         */
        private int memberTrade=-1;
        /**
         * goodsId is a long while the other ids here are ints, so it can hold values above
         * 2147483647.
         */
        private long goodsId;
        /**
         * isTrade, ispublic and isSelect use different getter styles: getIsTrade() and
         * getIspublic() keep the prefix, while isSelect() and setSelect() drop it, so JavaBeans
         * introspection sees properties named isTrade, ispublic and select.
         */
        private boolean isTrade;
        private int publicFlag;
        private boolean ispublic;
        private boolean isSelect;
        private long totalTime;
        private long learningTime;
        /**
         * manageType is a boolean, so only two states are possible.
         */
        private boolean manageType;
        private int searchFlag;

        public int getActualnum() {
            return actualnum;
        }

        public void setActualnum(int actualnum) {
            this.actualnum = actualnum;
        }

        public int getAnswernum() {
            return answernum;
        }

        public void setAnswernum(int answernum) {
            this.answernum = answernum;
        }

        public int getAsknum() {
            return asknum;
        }

        public void setAsknum(int asknum) {
            this.asknum = asknum;
        }

        public int getClassifyId() {
            return classifyId;
        }

        public void setClassifyId(int classifyId) {
            this.classifyId = classifyId;
        }

        public String getCoverurl() {
            return coverurl;
        }

        public void setCoverurl(String coverurl) {
            this.coverurl = coverurl;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * isIsdelete puts the boolean "is" getter prefix on a field that already starts with "is",
         * which gives the property name isdelete; isIsdisable and isIstop work the same way.
         */
        public boolean isIsdelete() {
            return isdelete;
        }

        public void setIsdelete(boolean isdelete) {
            this.isdelete = isdelete;
        }

        public boolean isIsdisable() {
            return isdisable;
        }

        public void setIsdisable(boolean isdisable) {
            this.isdisable = isdisable;
        }

        public boolean isIstop() {
            return istop;
        }

        public void setIstop(boolean istop) {
            this.istop = istop;
        }

        public int getJoinnum() {
            return joinnum;
        }

        public void setJoinnum(int joinnum) {
            this.joinnum = joinnum;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPraisepoint() {
            return praisepoint;
        }

        public void setPraisepoint(int praisepoint) {
            this.praisepoint = praisepoint;
        }

        public int getSpecknum() {
            return specknum;
        }

        public void setSpecknum(int specknum) {
            this.specknum = specknum;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public long getUpdatetime() {
            return updatetime;
        }

        public void setUpdatetime(long updatetime) {
            this.updatetime = updatetime;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getUseridentity() {
            return useridentity;
        }

        public void setUseridentity(String useridentity) {
            this.useridentity = useridentity;
        }

        public String getUseridentityDes() {
            return useridentityDes;
        }

        public void setUseridentityDes(String useridentityDes) {
            this.useridentityDes = useridentityDes;
        }

        public int getIdentityCheckFlag() {
            return identityCheckFlag;
        }

        public void setIdentityCheckFlag(int identityCheckFlag) {
            this.identityCheckFlag = identityCheckFlag;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public long getEndtime() {
            return endtime;
        }

        public void setEndtime(long endtime) {
            this.endtime = endtime;
        }

        public long getStarttime() {
            return starttime;
        }

        public void setStarttime(long starttime) {
            this.starttime = starttime;
        }

        public int getLiveId() {
            return liveId;
        }

        public void setLiveId(int liveId) {
            this.liveId = liveId;
        }

        public String getTagname() {
            return tagname;
        }

        public void setTagname(String tagname) {
            this.tagname = tagname;
        }

        public int getPublishFlag() {
            return publishFlag;
        }

        public void setPublishFlag(int publishFlag) {
            this.publishFlag = publishFlag;
        }

        public int getCheckFlag() {
            return checkFlag;
        }

        public void setCheckFlag(int checkFlag) {
            this.checkFlag = checkFlag;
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

        public String getWorkname() {
            return workname;
        }

        public void setWorkname(String workname) {
            this.workname = workname;
        }

        public boolean isTeacherExist() {
            return teacherExist;
        }

        public void setTeacherExist(boolean teacherExist) {
            this.teacherExist = teacherExist;
        }

        public long getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(long goodsId) {
            this.goodsId = goodsId;
        }

        public int getMemberTrade() {
            return memberTrade;
        }

        /**
         * Setting memberTrade replaces the -1 default, and nothing restores -1 afterwards unless
         * it is passed in explicitly.
         */
        public void setMemberTrade(int memberTrade) {
            this.memberTrade = memberTrade;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public boolean getIsTrade() {
            return isTrade;
        }

        public void setIsTrade(boolean trade) {
            isTrade = trade;
        }

        public int getPublicFlag() {
            return publicFlag;
        }

        public void setPublicFlag(int publicFlag) {
            this.publicFlag = publicFlag;
        }

        public boolean getIspublic() {
            return ispublic;
        }

        public void setIspublic(boolean ispublic) {
            this.ispublic = ispublic;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public boolean isManageType() {
            return manageType;
        }

        public void setManageType(boolean manageType) {
            this.manageType = manageType;
        }

        public long getTotalTime() {
            return totalTime;
        }

        public void setTotalTime(long totalTime) {
            this.totalTime = totalTime;
        }

        public long getLearningTime() {
            return learningTime;
        }

        public void setLearningTime(long learningTime) {
            this.learningTime = learningTime;
        }

        public int getSearchFlag() {
            return searchFlag;
        }

        public void setSearchFlag(int searchFlag) {
            this.searchFlag = searchFlag;
        }
    }
}
