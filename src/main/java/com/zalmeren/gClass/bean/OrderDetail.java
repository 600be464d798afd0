/*
 * Carries the fields of one order as a flat mutable bean: each of its thirty-six fields has one
 * getter and one setter that return or store the value unchanged. The class computes nothing, so
 * relations among the amount fields (price, promotionPrice, couponPrice, favourablePrice,
 * redPacket, payments, orderPrice, goodsValue) and among the time fields are whatever the source
 * supplied. Primitive fields default to 0, 0.0 or false, so a value the source left out reads the
 * same as an explicit zero.
 */
package com.zalmeren.gClass.bean;

public class OrderDetail {
    private String cycle;
    private String name;
    /**
     * itemId and goodsId are long while circleId and liveId are int; assigning one of these longs
     * to an int needs an explicit cast, which keeps only the low 32 bits.
     */
    private long itemId;
    private int itemType;
    private String url;
    private int circleId;
    private int limitType;
    private int payState;
    private String description;
    private long goodsId;
    private int liveId;
    private double payments;
    private double price;
    private int state;
    private long limitGoods;
    private int maxNum;
    /**
     * orderId is the only identifier held as a String; the numeric ids beside it are int or long,
     * so it is never compared or converted numerically here.
     */
    private String orderId;
    private int payType;
    private int themeType;
    private double couponPrice;
    /**
     * duration is an int while the time fields around it are long; the class records no unit for
     * either and does no conversion between them.
     */
    private int duration;
    private int exitFlag;
    private double favourablePrice;
    private double goodsValue;
    private double promotionPrice;
    private double redPacket;
    private int searchenableFlag;
    private long startTime;
    private long submitTime;
    private long templetId;
    /**
     * limitTime is a boolean kept apart from the int limitType and the long limitGoods; setting
     * any one of them never changes the others.
     */
    private boolean limitTime;
    private long endTime;
    private long invalidTime;
    private long liveStartTime;
    private double orderPrice;
    private long payTime;

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public int getLimitType() {
        return limitType;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public int getLiveId() {
        return liveId;
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public double getPayments() {
        return payments;
    }

    public void setPayments(double payments) {
        this.payments = payments;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getLimitGoods() {
        return limitGoods;
    }

    public void setLimitGoods(long limitGoods) {
        this.limitGoods = limitGoods;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getThemeType() {
        return themeType;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    public double getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(double couponPrice) {
        this.couponPrice = couponPrice;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getExitFlag() {
        return exitFlag;
    }

    public void setExitFlag(int exitFlag) {
        this.exitFlag = exitFlag;
    }

    public double getFavourablePrice() {
        return favourablePrice;
    }

    public void setFavourablePrice(double favourablePrice) {
        this.favourablePrice = favourablePrice;
    }

    public double getGoodsValue() {
        return goodsValue;
    }

    public void setGoodsValue(double goodsValue) {
        this.goodsValue = goodsValue;
    }

    public double getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(double promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public double getRedPacket() {
        return redPacket;
    }

    public void setRedPacket(double redPacket) {
        this.redPacket = redPacket;
    }

    public int getSearchenableFlag() {
        return searchenableFlag;
    }

    public void setSearchenableFlag(int searchenableFlag) {
        this.searchenableFlag = searchenableFlag;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    public long getTempletId() {
        return templetId;
    }

    public void setTempletId(long templetId) {
        this.templetId = templetId;
    }

    /**
     * With the is prefix, the bean property for this boolean is limitTime.
     */
    public boolean isLimitTime() {
        return limitTime;
    }

    public void setLimitTime(boolean limitTime) {
        this.limitTime = limitTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(long invalidTime) {
        this.invalidTime = invalidTime;
    }

    public long getLiveStartTime() {
        return liveStartTime;
    }

    public void setLiveStartTime(long liveStartTime) {
        this.liveStartTime = liveStartTime;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(double orderPrice) {
        this.orderPrice = orderPrice;
    }

    public long getPayTime() {
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }
}
