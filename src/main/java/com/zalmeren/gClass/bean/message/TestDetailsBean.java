/*
 * A nested data holder for a test's details. The outer bean keeps a list of items, a duration and
 * two participant counts. Each item keeps a type, a title, a correct-answer string and its own
 * list of options, and each option keeps a position, label, id, content and percent. All values
 * pass through getters and setters untouched, so any shape or consistency rule has to be kept by
 * whoever fills the bean.
 */
package com.zalmeren.gClass.bean.message;

import java.util.List;

public class TestDetailsBean {
    /**
     * Stays null until setItemList runs, so a reader must handle null as well as an empty list.
     */
    private List<ItemListBean> itemList;
    private long examDuration;
    /**
     * joinNum and submitNum are stored as given; nothing here ties one to the other, and both read
     * 0 when unset.
     */
    private int joinNum;
    private int submitNum;

    /**
     * Declared static, so an item can be created on its own without an enclosing TestDetailsBean
     * instance.
     */
    public static class ItemListBean {
        private String itemType;
        private List<OptionsBean> options;
        /**
         * A single String rather than a list; this class never parses or checks its contents.
         */
        private String correctList;
        private String itemTitle;

        /**
         * A separate type from WorkContent.ItemsBean.OptionsBean, even though both have the same
         * simple name; imports must pick the right one.
         */
        public static class OptionsBean {
            private int position;
            private String item;
            private String optionId;
            private String content;
            /**
             * A double with no range enforced here, so any value set is kept as it is.
             */
            private double percent;

            public int getPosition() {
                return position;
            }

            public void setPosition(int position) {
                this.position = position;
            }

            public String getItem() {
                return item;
            }

            public void setItem(String item) {
                this.item = item;
            }

            public String getOptionId() {
                return optionId;
            }

            public void setOptionId(String optionId) {
                this.optionId = optionId;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public double getPercent() {
                return percent;
            }

            public void setPercent(double percent) {
                this.percent = percent;
            }
        }

        public String getItemType() {
            return itemType;
        }

        public void setItemType(String itemType) {
            this.itemType = itemType;
        }

        /**
         * Returns the stored list itself, so a caller that changes it also changes this item.
         */
        public List<OptionsBean> getOptions() {
            return options;
        }

        public void setOptions(List<OptionsBean> options) {
            this.options = options;
        }

        public String getCorrectList() {
            return correctList;
        }

        public void setCorrectList(String correctList) {
            this.correctList = correctList;
        }

        public String getItemTitle() {
            return itemTitle;
        }

        public void setItemTitle(String itemTitle) {
            this.itemTitle = itemTitle;
        }
    }

    public List<ItemListBean> getItemList() {
        return itemList;
    }

    public void setItemList(List<ItemListBean> itemList) {
        this.itemList = itemList;
    }

    public long getExamDuration() {
        return examDuration;
    }

    public void setExamDuration(long examDuration) {
        this.examDuration = examDuration;
    }

    public int getJoinNum() {
        return joinNum;
    }

    public void setJoinNum(int joinNum) {
        this.joinNum = joinNum;
    }

    public int getSubmitNum() {
        return submitNum;
    }

    public void setSubmitNum(int submitNum) {
        this.submitNum = submitNum;
    }
}
