/*
 * Carries a list of homework items, each with its index, id, title, the user's answer, a remark
 * and two scores. The outer class only holds the list, and each ItemBean is a plain holder with
 * getters and setters, so the list is the only way to get from the result to its items.
 */
package com.zalmeren.gClass.bean;

import java.util.List;

public class HomeworkItemsResult {
    /**
     * Null until setItemList runs, so readers must check for it before iterating.
     */
    private List<ItemBean> itemList;

    /**
     * One homework item; static, so it can be built without an enclosing HomeworkItemsResult.
     */
    public static class ItemBean {
        /**
         * myScore and itemScore are independent ints; nothing keeps myScore at or below itemScore.
         */
        private int myScore;
        private String remark;
        private int itemScore;
        /**
         * Stored apart from the item's position in itemList; nothing here sorts the list by this
         * value or checks for duplicates.
         */
        private int itemIndex;
        private int itemId;
        private String itemTitle;
        private String myAnswer;

        public int getMyScore() {
            return myScore;
        }

        public void setMyScore(int myScore) {
            this.myScore = myScore;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getItemScore() {
            return itemScore;
        }

        public void setItemScore(int itemScore) {
            this.itemScore = itemScore;
        }

        public int getItemIndex() {
            return itemIndex;
        }

        public void setItemIndex(int itemIndex) {
            this.itemIndex = itemIndex;
        }

        public int getItemId() {
            return itemId;
        }

        public void setItemId(int itemId) {
            this.itemId = itemId;
        }

        public String getItemTitle() {
            return itemTitle;
        }

        public void setItemTitle(String itemTitle) {
            this.itemTitle = itemTitle;
        }

        public String getMyAnswer() {
            return myAnswer;
        }

        public void setMyAnswer(String myAnswer) {
            this.myAnswer = myAnswer;
        }
    }

    /**
     * Returns the stored list itself, not a copy, so edits through it change this result.
     */
    public List<ItemBean> getItemList() {
        return itemList;
    }

    public void setItemList(List<ItemBean> itemList) {
        this.itemList = itemList;
    }
}
