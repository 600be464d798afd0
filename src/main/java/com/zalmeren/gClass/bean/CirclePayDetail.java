/*
 * Holds one paid circle option: a duration given as text, a price and a promotion price stored as
 * doubles.
 */
package com.zalmeren.gClass.bean;

public class CirclePayDetail {
    private String duration;
    /**
     * Kept as doubles, so prices carry binary rounding. Both read 0.0 until set.
     */
    private double price;
    private double promotionPrice;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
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
}
