/*
 * Bundles the parts of one live entry: an ExampleBean with the entry's own state, pricing and URL
 * fields, a list of circles that reuses RecordInfoResult.CircleListBean, a LectureforLiveBean and
 * two booleans. All classes are plain holders whose getters return the same objects their setters
 * stored, so nested beans and the list are shared, not copied. Nothing is derived: each field
 * keeps whatever was last set, nested objects and the list are null until set, and the booleans
 * read false.
 */
package com.zalmeren.gClass.bean.message;

import com.zalmeren.gClass.bean.RecordInfoResult;
import java.util.List;

public class LiveInfo {
    /**
     * example holds most of the entry's own data, so readers must check it for null before
     * reaching any nested field.
     */
    private ExampleBean example;
    /**
     * The element type belongs to RecordInfoResult, so a change to that nested class changes what
     * this list holds.
     */
    private List<RecordInfoResult.CircleListBean> circleList;
    private LectureforLiveBean lectureforLive;
    /**
     * teacherExist and favoriteflag are plain booleans that read false until set; nothing here
     * derives them from other fields.
     */
    private boolean teacherExist;
    private boolean favoriteflag;

    public static class ExampleBean {
        private int state;
        /**
         * goodsId is a long while userId, eventId and sourceId are ints, so goodsId values beyond
         * 2,147,483,647 fit here but would not fit the other ids.
         */
        private long goodsId;
        /**
         * publicFlag and searchFlag, like joinFlag, signUpFlag and likeFlag below, are ints rather
         * than booleans, so any value is kept and this class gives none of them a meaning.
         */
        private int publicFlag;
        private int searchFlag;
        private String comment;
        /**
         * nowNum and praisepoint are independent counters, and nothing here bounds or updates
         * them.
         */
        private int nowNum;
        private int praisepoint;
        private long startTime;
        private String goodsInfo;
        private int userId;
        /**
         * price and promotionPrice are doubles, so decimal amounts are binary approximations: 0.1
         * + 0.2 gives 0.30000000000000004, and code that compares or sums prices must allow for
         * rounding. Nothing here requires promotionPrice to be below price.
         */
        private double price;
        private double promotionPrice;
        private String outurl;
        /**
         * room refers to a MucRoom; it is null until set, and this class does not create it.
         */
        private MucRoom room;
        /**
         * restTime is a long with no unit fixed by this code, and nothing here recomputes it from
         * startTime.
         */
        private long restTime;
        private int eventType;
        private int eventId;
        private int sourceId;
        private int sourcepage;
        private int joinFlag;
        /**
         * isTrade is exposed through getIsTrade and setIsTrade rather than an is-prefixed getter,
         * and it reads false until set.
         */
        private boolean isTrade;
        /**
         * rtmpinurl and outurl are plain Strings, and no URL format is checked.
         */
        private String rtmpinurl;
        private int signUpFlag;
        private int likeFlag;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public long getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(long goodsId) {
            this.goodsId = goodsId;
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

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public int getNowNum() {
            return nowNum;
        }

        public void setNowNum(int nowNum) {
            this.nowNum = nowNum;
        }

        public int getPraisepoint() {
            return praisepoint;
        }

        public void setPraisepoint(int praisepoint) {
            this.praisepoint = praisepoint;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public String getGoodsInfo() {
            return goodsInfo;
        }

        public void setGoodsInfo(String goodsInfo) {
            this.goodsInfo = goodsInfo;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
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

        public String getOuturl() {
            return outurl;
        }

        public void setOuturl(String outurl) {
            this.outurl = outurl;
        }

        public MucRoom getRoom() {
            return room;
        }

        public void setRoom(MucRoom room) {
            this.room = room;
        }

        public long getRestTime() {
            return restTime;
        }

        public void setRestTime(long restTime) {
            this.restTime = restTime;
        }

        public int getEventType() {
            return eventType;
        }

        public void setEventType(int eventType) {
            this.eventType = eventType;
        }

        public int getEventId() {
            return eventId;
        }

        public void setEventId(int eventId) {
            this.eventId = eventId;
        }

        public int getSourceId() {
            return sourceId;
        }

        public void setSourceId(int sourceId) {
            this.sourceId = sourceId;
        }

        public int getSourcepage() {
            return sourcepage;
        }

        public void setSourcepage(int sourcepage) {
            this.sourcepage = sourcepage;
        }

        public int getJoinFlag() {
            return joinFlag;
        }

        public void setJoinFlag(int joinFlag) {
            this.joinFlag = joinFlag;
        }

        public boolean getIsTrade() {
            return isTrade;
        }

        public void setIsTrade(boolean isTrade) {
            this.isTrade = isTrade;
        }

        public String getRtmpinurl() {
            return rtmpinurl;
        }

        public void setRtmpinurl(String rtmpinurl) {
            this.rtmpinurl = rtmpinurl;
        }

        public int getSignUpFlag() {
            return signUpFlag;
        }

        public void setSignUpFlag(int signUpFlag) {
            this.signUpFlag = signUpFlag;
        }

        public int getLikeFlag() {
            return likeFlag;
        }

        public void setLikeFlag(int likeFlag) {
            this.likeFlag = likeFlag;
        }
    }

    /**
     * Holds a username, an int identityCheckFlag and an introduce text for one person linked to
     * the entry; each reads null or 0 until set.
     */
    public static class LectureforLiveBean {
        private String username;
        private int identityCheckFlag;
        private String introduce;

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

        public String getIntroduce() {
            return introduce;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }
    }

    public ExampleBean getExample() {
        return example;
    }

    public void setExample(ExampleBean example) {
        this.example = example;
    }

    public List<RecordInfoResult.CircleListBean> getCircleList() {
        return circleList;
    }

    public void setCircleList(List<RecordInfoResult.CircleListBean> circleList) {
        this.circleList = circleList;
    }

    public LectureforLiveBean getLectureforLive() {
        return lectureforLive;
    }

    public void setLectureforLive(LectureforLiveBean lectureforLive) {
        this.lectureforLive = lectureforLive;
    }

    public boolean isTeacherExist() {
        return teacherExist;
    }

    public void setTeacherExist(boolean teacherExist) {
        this.teacherExist = teacherExist;
    }

    public boolean isFavoriteflag() {
        return favoriteflag;
    }

    public void setFavoriteflag(boolean favoriteflag) {
        this.favoriteflag = favoriteflag;
    }
}
