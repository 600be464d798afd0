/*
 * Holds one topic or album as plain data: display text, cover image, counts, pricing, validity
 * times, goods identifiers, purchase state and circle membership. Each method only reads or writes
 * one field, with no validation or derived values. memberTrade is the only field given a
 * non-default starting value, so a Topic built with the no-argument constructor already reports -1
 * for it.
 */
package com.zalmeren.gClass.bean;

public class Topic {

    private int id;
    private String audiences;
    private String circleName;
    private String coverImg;
    private String period;
    private String title;
    private int itemId;
    private int searchFlag;
    private int themeType;
    private String introduce;
    private int clickNum;
    private int lectureNum;
    private int privateLectureNum;
    /**
     * price and promotionPrice are doubles, so amounts are binary approximations; 0.1, for
     * example, is not held exactly. Nothing here compares the two or picks which one applies.
     */
    private double price;
    private double promotionPrice;
    private int trialLen;//试看课程个数
    /**
     * goodsInfo is text and goodsId is a long; they are separate fields, and no link is kept
     * between them.
     */
    private String goodsInfo;//商品编号
    /**
     * invalidTime and validTime are stored as longs with no check that one comes before the other.
     */
    private long invalidTime;
    private long validTime;
    private String comment;
    private long goodsId;//商品编号
    /**
     * A Topic whose memberTrade is never set reads as -1, while setMemberTrade accepts any int,
     * not only -1, 0 or 1.
     */
    private int memberTrade = -1;//当前用户是否已经订购1:订购，0:未订购，-1：免费（默认）
    /**
     * isTrade is separate from memberTrade; setting one does not update the other, so both must be
     * set together to stay consistent.
     */
    private boolean isTrade;
    private int circleId;
    private int exitFlag;//该专辑是否需要登录
    private int searchenable;
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAudiences() {
        return audiences;
    }

    public void setAudiences(String audiences) {
        this.audiences = audiences;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getSearchFlag() {
        return searchFlag;
    }

    public void setSearchFlag(int searchFlag) {
        this.searchFlag = searchFlag;
    }

    public int getThemeType() {
        return themeType;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public int getLectureNum() {
        return lectureNum;
    }

    public void setLectureNum(int lectureNum) {
        this.lectureNum = lectureNum;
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

    public int getTrialLen() {
        return trialLen;
    }

    public void setTrialLen(int trialLen) {
        this.trialLen = trialLen;
    }

    public String getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(String goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(long invalidTime) {
        this.invalidTime = invalidTime;
    }

    public long getValidTime() {
        return validTime;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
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

    public void setMemberTrade(int memberTrade) {
        this.memberTrade = memberTrade;
    }

    /**
     * This getter is named getIsTrade rather than isIsTrade, and JavaBeans introspection still
     * reads the property as isTrade.
     */
    public boolean getIsTrade() {
        return isTrade;
    }

    /**
     * The parameter is named trade, so the assignment reaches the field without a this qualifier.
     */
    public void setIsTrade(boolean trade) {
        isTrade = trade;
    }

    public int getExitFlag() {
        return exitFlag;
    }

    public void setExitFlag(int exitFlag) {
        this.exitFlag = exitFlag;
    }

    public int getSearchenable() {
        return searchenable;
    }

    public void setSearchenable(int searchenable) {
        this.searchenable = searchenable;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    /**
     * privateLectureNum is independent of lectureNum; no sum or bound between the two is
     * maintained.
     */
    public int getPrivateLectureNum() {
        return privateLectureNum;
    }

    public void setPrivateLectureNum(int privateLectureNum) {
        this.privateLectureNum = privateLectureNum;
    }
}
