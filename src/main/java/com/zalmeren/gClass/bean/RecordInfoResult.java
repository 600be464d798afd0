/*
 * Collects the fields that describe one record as a mutable bean: a nested LectureBean, lists of
 * tracks, circles, exams and sources, and many scalar flags and times. Each accessor stores or
 * returns its value unchanged, so the class enforces no link between fields; trackSize is set
 * apart from tracks, and scriptSize apart from script. Lists are kept by reference, so a caller
 * holding the list returned by a getter sees later changes made through it. Primitive fields start
 * at 0 or false, which an unset field shares with a real zero.
 */
package com.zalmeren.gClass.bean;

import java.util.List;

public class RecordInfoResult {
    private LectureBean lecture;
    private List<String> tracks;
    private List<CircleListBean> circleList;
    /**
     * takeQuizList is a single String, while examList is a typed list of ExamBean; the two are
     * separate fields and neither is built from the other.
     */
    private String takeQuizList;
    private List<ExamBean> examList;
    /**
     * joinFlagEX and joinFlag are separate ints, each with its own accessors; setting one leaves
     * the other unchanged.
     */
    private int joinFlagEX;
    private String script;
    private List<LectureSource> sourceList;
    /**
     * trackSize is stored on its own; setTracks never updates it, so it can differ from
     * tracks.size().
     */
    private int trackSize;
    private int publicFlag;
    private int searchFlag;
    private int source;
    private int actTimes;
    /**
     * goodsId appears both here and inside LectureBean; the two are separate fields and nothing
     * keeps them equal.
     */
    private long goodsId;
    private int rollFreq;
    /**
     * center, favoriteflag, foregroundLearning, jumpStudy and manageType are booleans read through
     * is-prefixed getters, while likeFlag and joinFlag are ints for which the class fixes no
     * range.
     */
    private boolean center;
    /**
     * The lower-case f gives accessors isFavoriteflag and setFavoriteflag and a bean property
     * named favoriteflag.
     */
    private boolean favoriteflag;
    private boolean foregroundLearning;
    private boolean jumpStudy;
    private boolean manageType;
    private int joinFlag;
    /**
     * learningTime and maxLearningTime are independent longs; the class never checks that one
     * stays within the other.
     */
    private long learningTime;
    private int likeFlag;
    private long maxLearningTime;
    /**
     * scriptSize is likewise independent of script; setScript does not recompute it from the
     * string length.
     */
    private int scriptSize;

    /**
     * This CircleListBean is a different type from SearchAll.CircleListBean: it keys on id rather
     * than circleId and adds requestReason and joinCirclePrompt, so an object of one cannot be
     * assigned to the other.
     */
    public static class CircleListBean {
        private int id;
        private String icon;
        private String name;
        private boolean requestReason;
        private String joinCirclePrompt;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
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

        public boolean isRequestReason() {
            return requestReason;
        }

        public void setRequestReason(boolean requestReason) {
            this.requestReason = requestReason;
        }

        public String getJoinCirclePrompt() {
            return joinCirclePrompt;
        }

        public void setJoinCirclePrompt(String joinCirclePrompt) {
            this.joinCirclePrompt = joinCirclePrompt;
        }
    }

    /**
     * Pairs an exam id with its title; examId reads 0 until set.
     */
    public static class ExamBean {
        private int examId;
        private String examTitle;

        public int getExamId() {
            return examId;
        }

        public void setExamId(int examId) {
            this.examId = examId;
        }

        public String getExamTitle() {
            return examTitle;
        }

        public void setExamTitle(String examTitle) {
            this.examTitle = examTitle;
        }
    }

    /**
     * Holds the descriptive and pricing fields of the lecture; userId is an int and goodsId a
     * long, and price and promotionPrice are separate doubles with no rule between them in this
     * class.
     */
    public static class LectureBean {
        private String name;
        private String comment;
        private int joinnum;
        private int praisepoint;
        private String goodsInfo;
        private String description;
        private int userId;
        private String username;
        private int identityCheckFlag;
        private String userdescription;
        private double price;
        private double promotionPrice;
        private long goodsId;
        private int trialLen;
        private String jobname;
        private String tagname;
        private boolean isTrade;
        private String workname;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public int getJoinnum() {
            return joinnum;
        }

        public void setJoinnum(int joinnum) {
            this.joinnum = joinnum;
        }

        public int getPraisepoint() {
            return praisepoint;
        }

        public void setPraisepoint(int praisepoint) {
            this.praisepoint = praisepoint;
        }

        public String getGoodsInfo() {
            return goodsInfo;
        }

        public void setGoodsInfo(String goodsInfo) {
            this.goodsInfo = goodsInfo;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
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

        public String getUserdescription() {
            return userdescription;
        }

        public void setUserdescription(String userdescription) {
            this.userdescription = userdescription;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getPromotionPrice() {
            return promotionPrice;
        }

        public void setPromotionPrice(double promotionPrice) {
            this.promotionPrice = promotionPrice;
        }

        public long getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(long goodsId) {
            this.goodsId = goodsId;
        }

        public int getTrialLen() {
            return trialLen;
        }

        public void setTrialLen(int trialLen) {
            this.trialLen = trialLen;
        }

        public String getJobname() {
            return jobname;
        }

        public void setJobname(String jobname) {
            this.jobname = jobname;
        }

        public String getTagname() {
            return tagname;
        }

        public void setTagname(String tagname) {
            this.tagname = tagname;
        }

        /**
         * As in Programme, getIsTrade and setIsTrade make the bean property isTrade.
         */
        public boolean getIsTrade() {
            return isTrade;
        }

        public void setIsTrade(boolean isTrade) {
            this.isTrade = isTrade;
        }

        public String getWorkname() {
            return workname;
        }

        public void setWorkname(String workname) {
            this.workname = workname;
        }
    }

    public LectureBean getLecture() {
        return lecture;
    }

    public void setLecture(LectureBean lecture) {
        this.lecture = lecture;
    }

    public List<String> getTracks() {
        return tracks;
    }

    public void setTracks(List<String> tracks) {
        this.tracks = tracks;
    }

    public List<CircleListBean> getCircleList() {
        return circleList;
    }

    public void setCircleList(List<CircleListBean> circleList) {
        this.circleList = circleList;
    }

    public String getTakeQuizList() {
        return takeQuizList;
    }

    public void setTakeQuizList(String takeQuizList) {
        this.takeQuizList = takeQuizList;
    }

    public List<ExamBean> getExamList() {
        return examList;
    }

    public void setExamList(List<ExamBean> examList) {
        this.examList = examList;
    }

    public int getJoinFlagEX() {
        return joinFlagEX;
    }

    public void setJoinFlagEX(int joinFlagEX) {
        this.joinFlagEX = joinFlagEX;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    /**
     * Returns the stored list of LectureSource objects itself, not a copy; it is null until
     * setSourceList runs.
     */
    public List<LectureSource> getSourceList() {
        return sourceList;
    }

    public void setSourceList(List<LectureSource> sourceList) {
        this.sourceList = sourceList;
    }

    public int getTrackSize() {
        return trackSize;
    }

    public void setTrackSize(int trackSize) {
        this.trackSize = trackSize;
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

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getActTimes() {
        return actTimes;
    }

    public void setActTimes(int actTimes) {
        this.actTimes = actTimes;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public int getRollFreq() {
        return rollFreq;
    }

    public void setRollFreq(int rollFreq) {
        this.rollFreq = rollFreq;
    }

    public boolean isCenter() {
        return center;
    }

    public void setCenter(boolean center) {
        this.center = center;
    }

    public boolean isFavoriteflag() {
        return favoriteflag;
    }

    public void setFavoriteflag(boolean favoriteflag) {
        this.favoriteflag = favoriteflag;
    }

    public boolean isForegroundLearning() {
        return foregroundLearning;
    }

    public void setForegroundLearning(boolean foregroundLearning) {
        this.foregroundLearning = foregroundLearning;
    }

    public boolean isJumpStudy() {
        return jumpStudy;
    }

    public void setJumpStudy(boolean jumpStudy) {
        this.jumpStudy = jumpStudy;
    }

    public boolean isManageType() {
        return manageType;
    }

    public void setManageType(boolean manageType) {
        this.manageType = manageType;
    }

    public int getJoinFlag() {
        return joinFlag;
    }

    public void setJoinFlag(int joinFlag) {
        this.joinFlag = joinFlag;
    }

    public long getLearningTime() {
        return learningTime;
    }

    public void setLearningTime(long learningTime) {
        this.learningTime = learningTime;
    }

    public int getLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(int likeFlag) {
        this.likeFlag = likeFlag;
    }

    public long getMaxLearningTime() {
        return maxLearningTime;
    }

    public void setMaxLearningTime(long maxLearningTime) {
        this.maxLearningTime = maxLearningTime;
    }

    public int getScriptSize() {
        return scriptSize;
    }

    public void setScriptSize(int scriptSize) {
        this.scriptSize = scriptSize;
    }
}
