/*
 * Plain data holder pairing a list of circles with a list of themes, each entry being a nested
 * static bean of ids, names, prices and a url. Nothing is persisted or validated: the lists are
 * stored and returned as given, so either is null until it is set. The nested beans are static
 * with implicit no-arg constructors, so they can be created without an enclosing CirclesAndThemes
 * instance. Prices are doubles, ids are ints except goodsId, which is a long.
 */
package com.zalmeren.gClass.bean;

import java.util.List;

public class CirclesAndThemes {

    private List<CircleListBean> circleList;
    private List<ThemeListBean> themeList;

    public List<CircleListBean> getCircleList() {
        return circleList;
    }

    /**
     * The setter assigns the caller's list reference directly without copying it, so later changes
     * to that list show through getCircleList; setThemeList behaves the same way.
     */
    public void setCircleList(List<CircleListBean> circleList) {
        this.circleList = circleList;
    }

    public List<ThemeListBean> getThemeList() {
        return themeList;
    }

    public void setThemeList(List<ThemeListBean> themeList) {
        this.themeList = themeList;
    }

    /**
     * One circle entry, holding an int circleId, its name, two prices, a long goodsId, memberTrade
     * and a url, all kept exactly as received.
     */
    public static class CircleListBean {
        private int circleId;
        private String circleName;
        /**
         * circlePrice and promotionPrice default to 0.0 when never set, so an absent promotion
         * price cannot be told apart from a promotion price of zero.
         */
        private double circlePrice;
        private long goodsId;
        private int memberTrade;
        private double promotionPrice;
        private String url;

        public int getCircleId() {
            return circleId;
        }

        public void setCircleId(int circleId) {
            this.circleId = circleId;
        }

        public String getCircleName() {
            return circleName;
        }

        public void setCircleName(String circleName) {
            this.circleName = circleName;
        }

        public double getCirclePrice() {
            return circlePrice;
        }

        public void setCirclePrice(double circlePrice) {
            this.circlePrice = circlePrice;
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

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public double getPromotionPrice() {
            return promotionPrice;
        }

        public void setPromotionPrice(double promotionPrice) {
            this.promotionPrice = promotionPrice;
        }
    }

    /**
     * One theme entry, whose circleId holds the same kind of int id as CircleListBean.circleId, so
     * themes can be matched to circles by equal ids.
     */
    public static class ThemeListBean {
        private int circleId;
        /**
         * exitFlag, searchFlag and themeType are plain ints whose values are not interpreted here,
         * and each defaults to 0 when unset.
         */
        private int exitFlag;
        private long goodsId;
        private int memberTrade;
        private double promotionPrice;
        private int searchFlag;
        private int themeId;
        private String themeName;
        /**
         * Like the circle prices, themePrice and promotionPrice default to 0.0 when unset.
         */
        private double themePrice;
        private int themeType;
        private String url;

        public int getCircleId() {
            return circleId;
        }

        public void setCircleId(int circleId) {
            this.circleId = circleId;
        }

        public int getExitFlag() {
            return exitFlag;
        }

        public void setExitFlag(int exitFlag) {
            this.exitFlag = exitFlag;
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

        public int getSearchFlag() {
            return searchFlag;
        }

        public void setSearchFlag(int searchFlag) {
            this.searchFlag = searchFlag;
        }

        public int getThemeId() {
            return themeId;
        }

        public void setThemeId(int themeId) {
            this.themeId = themeId;
        }

        public String getThemeName() {
            return themeName;
        }

        public void setThemeName(String themeName) {
            this.themeName = themeName;
        }

        public double getThemePrice() {
            return themePrice;
        }

        public void setThemePrice(double themePrice) {
            this.themePrice = themePrice;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public double getPromotionPrice() {
            return promotionPrice;
        }

        public void setPromotionPrice(double promotionPrice) {
            this.promotionPrice = promotionPrice;
        }

        public int getThemeType() {
            return themeType;
        }

        public void setThemeType(int themeType) {
            this.themeType = themeType;
        }
    }
}
