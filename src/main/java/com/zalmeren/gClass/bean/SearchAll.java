/*
 * Groups three result lists, for lectures, circles and themes, each of its own nested type. The
 * lists are independent fields with plain accessors: each is null until set, is stored and
 * returned by reference, and may be empty or missing while the others are filled. Callers must
 * null-check each list separately before iterating.
 */
package com.zalmeren.gClass.bean;

import java.util.List;

public class SearchAll {
    private List<LectureListBean> lectureList;
    private List<CircleListBean> circleList;
    private List<ThemeListBean> themeList;

    /**
     * A lecture entry carries names, a description, a cover link, ids, a start time and flags; its
     * id, liveId and userId are separate ints, and state and identityCheckFlag are ints stored
     * with no range check.
     */
    public static class LectureListBean {
        private String name;
        private String description;
        private int liveId;
        private int state;
        private String coverurl;
        private int id;
        private String username;
        /**
         * starttime is spelled all lower case, so its accessors are getStarttime and setStarttime,
         * unlike getStartTime in MyBought and OrderDetail; bean property names follow that
         * spelling.
         */
        private long starttime;
        /**
         * jobname here and jobName in MyBought differ only in case, so code copying between the
         * classes must use each class's own accessor name.
         */
        private String jobname;
        private int userId;
        private int identityCheckFlag;
        private boolean teacherExist;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getLiveId() {
            return liveId;
        }

        public void setLiveId(int liveId) {
            this.liveId = liveId;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getCoverurl() {
            return coverurl;
        }

        public void setCoverurl(String coverurl) {
            this.coverurl = coverurl;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public long getStarttime() {
            return starttime;
        }

        public void setStarttime(long starttime) {
            this.starttime = starttime;
        }

        public String getJobname() {
            return jobname;
        }

        public void setJobname(String jobname) {
            this.jobname = jobname;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getIdentityCheckFlag() {
            return identityCheckFlag;
        }

        public void setIdentityCheckFlag(int identityCheckFlag) {
            this.identityCheckFlag = identityCheckFlag;
        }

        public boolean isTeacherExist() {
            return teacherExist;
        }

        public void setTeacherExist(boolean teacherExist) {
            this.teacherExist = teacherExist;
        }
    }

    /**
     * A theme entry holds int themeType, exitFlag, id and searchFlag, which read 0 until set, plus
     * a cover image string and a title.
     */
    public static class ThemeListBean {
        private int themeType;
        private int exitFlag;
        private int id;
        private int searchFlag;
        private String coverImg;
        private String title;

        public int getThemeType() {
            return themeType;
        }

        public void setThemeType(int themeType) {
            this.themeType = themeType;
        }

        public int getExitFlag() {
            return exitFlag;
        }

        public void setExitFlag(int exitFlag) {
            this.exitFlag = exitFlag;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getSearchFlag() {
            return searchFlag;
        }

        public void setSearchFlag(int searchFlag) {
            this.searchFlag = searchFlag;
        }

        public String getCoverImg() {
            return coverImg;
        }

        public void setCoverImg(String coverImg) {
            this.coverImg = coverImg;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * This CircleListBean holds the same three fields, circleId, icon and name, as
     * MyJoinedCircles.SimpleCircle, yet it is a separate type and, unlike that class, does not
     * implement Serializable.
     */
    public static class CircleListBean {
        private int circleId;
        private String icon;
        private String name;

        public int getCircleId() {
            return circleId;
        }

        public void setCircleId(int circleId) {
            this.circleId = circleId;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this object's
     * contents.
     */
    public List<LectureListBean> getLectureList() {
        return lectureList;
    }

    public void setLectureList(List<LectureListBean> lectureList) {
        this.lectureList = lectureList;
    }

    public List<CircleListBean> getCircleList() {
        return circleList;
    }

    public void setCircleList(List<CircleListBean> circleList) {
        this.circleList = circleList;
    }

    public List<ThemeListBean> getThemeList() {
        return themeList;
    }

    public void setThemeList(List<ThemeListBean> themeList) {
        this.themeList = themeList;
    }
}
