/*
 * Groups three result shapes as static nested classes: Lecture, a named classification holding a
 * list of lecture entries; Theme; and Circle. Find itself has no fields or methods, so the nested
 * types are used directly, without a Find instance. Each nested class only stores values through
 * plain getters and setters. Lecture holds the lecture entries through its classifyList field.
 * Theme and the lecture entry each declare their own circleName, icon, price, goodsId and
 * searchFlag, with no shared base type, so a change to one of these fields must be made in each
 * class.
 */
package com.zalmeren.gClass.bean;

import java.util.List;

public class Find {

    /**
     * One classification: its id and name plus the entries filed under it, kept in the order of
     * the stored list.
     */
    public static class Lecture {
        /**
         * Null until setClassifyList runs, so callers must handle a missing list as well as an
         * empty one.
         */
        private List<ClassifyListBean> classifyList;
        private String classifyname;
        private int classifyId;

        /**
         * One lecture entry inside a Lecture classification, with its own id, a separate liveId
         * and a long goodsId, plus display text, timing, pricing and teacher details.
         */
        public static class ClassifyListBean {
            private int id;
            private int state;
            private int liveId;
            private String name;
            private String description;
            private String coverurl;
            private int userId;
            /**
             * A long, unlike the int ids, so values beyond the int range fit here.
             */
            private long starttime;
            private boolean teacherExist;
            /**
             * grade and price are doubles, so decimal amounts such as 0.1 are held only
             * approximately, and exact sums or comparisons need rounding by the caller.
             */
            private double grade;
            /**
             * goodsId is a long, while id, liveId and userId are ints, so these ids cannot be
             * swapped freely without a cast.
             */
            private long goodsId;
            private double price;
            /**
             * publicFlag, searchFlag and identityCheckFlag are plain ints, not booleans, so any
             * value an int can hold can be stored in them.
             */
            private int publicFlag;
            private int searchFlag;
            private String username;
            private int identityCheckFlag;
            private String jobname;
            private String circleName;
            private String icon;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }

            public int getLiveId() {
                return liveId;
            }

            public void setLiveId(int liveId) {
                this.liveId = liveId;
            }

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

            public String getCoverurl() {
                return coverurl;
            }

            public void setCoverurl(String coverurl) {
                this.coverurl = coverurl;
            }

            public int getUserId() {
                return userId;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }

            public long getStarttime() {
                return starttime;
            }

            public void setStarttime(long starttime) {
                this.starttime = starttime;
            }

            public boolean isTeacherExist() {
                return teacherExist;
            }

            public void setTeacherExist(boolean teacherExist) {
                this.teacherExist = teacherExist;
            }

            public double getGrade() {
                return grade;
            }

            public void setGrade(double grade) {
                this.grade = grade;
            }

            public long getGoodsId() {
                return goodsId;
            }

            public void setGoodsId(long goodsId) {
                this.goodsId = goodsId;
            }

            public double getPrice() {
                return price;
            }

            public void setPrice(double price) {
                this.price = price;
            }

            public int getPublicFlag() {
                return publicFlag;
            }

            public void setPublicFlag(int publicFlag) {
                this.publicFlag = publicFlag;
            }

            public int getSearchFlag() {
                return searchFlag;
            }

            public void setSearchFlag(int searchFlag) {
                this.searchFlag = searchFlag;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public int getIdentityCheckFlag() {
                return identityCheckFlag;
            }

            public void setIdentityCheckFlag(int identityCheckFlag) {
                this.identityCheckFlag = identityCheckFlag;
            }

            public String getJobname() {
                return jobname;
            }

            public void setJobname(String jobname) {
                this.jobname = jobname;
            }

            public String getCircleName() {
                return circleName;
            }

            public void setCircleName(String circleName) {
                this.circleName = circleName;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }
        }

        /**
         * Returns the stored list itself, not a copy, so changes the caller makes to it show up
         * inside this object.
         */
        public List<ClassifyListBean> getClassifyList() {
            return classifyList;
        }

        /**
         * Keeps the reference it is given. A list changed later by the caller changes here too,
         * and passing null clears it.
         */
        public void setClassifyList(List<ClassifyListBean> classifyList) {
            this.classifyList = classifyList;
        }

        public String getClassifyname() {
            return classifyname;
        }

        public void setClassifyname(String classifyname) {
            this.classifyname = classifyname;
        }

        public int getClassifyId() {
            return classifyId;
        }

        public void setClassifyId(int classifyId) {
            this.classifyId = classifyId;
        }
    }

    /**
     * A theme entry with its own id, the circle it belongs to (circleId and circleName), a long
     * goodsId, a double price and a lecture count.
     */
    public static class Theme {
        private int circleId;
        private double price;
        private int themeType;
        private String coverImg;
        /**
         * A stored count only: Theme holds no lecture list, so nothing here keeps this number in
         * step with real entries.
         */
        private int lectureNum;
        private int searchFlag;
        private String title;
        private String circleName;
        /**
         * exitFlag is an int, so any int can be stored, and it reads 0 until set.
         */
        private int exitFlag;
        private int id;
        private long goodsId;
        private String icon;

        public int getCircleId() {
            return circleId;
        }

        public void setCircleId(int circleId) {
            this.circleId = circleId;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getThemeType() {
            return themeType;
        }

        public void setThemeType(int themeType) {
            this.themeType = themeType;
        }

        public String getCoverImg() {
            return coverImg;
        }

        public void setCoverImg(String coverImg) {
            this.coverImg = coverImg;
        }

        public int getLectureNum() {
            return lectureNum;
        }

        public void setLectureNum(int lectureNum) {
            this.lectureNum = lectureNum;
        }

        public int getSearchFlag() {
            return searchFlag;
        }

        public void setSearchFlag(int searchFlag) {
            this.searchFlag = searchFlag;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCircleName() {
            return circleName;
        }

        public void setCircleName(String circleName) {
            this.circleName = circleName;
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

        public long getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(long goodsId) {
            this.goodsId = goodsId;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }

    /**
     * A bare circle record: an int id and three strings for background, icon and name, all null
     * until set.
     */
    public static class Circle {
        private int id;
        private String background;
        private String icon;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getBackground() {
            return background;
        }

        public void setBackground(String background) {
            this.background = background;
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
}
