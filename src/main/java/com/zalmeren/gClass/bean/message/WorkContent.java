/*
 * A nested data holder for a piece of work and its results. The outer bean keeps the list of items
 * together with the pass line, the score, the total score, the correct and error counts, a rights
 * string and a show-analysis flag. Each item keeps its options, the answer and the user's answer,
 * an analysis, a title, a type, a remark, an id and two scores, and each option is just an id with
 * its content. Every value goes through getters and setters unchanged. The summary numbers are
 * stored next to the items rather than worked out from them.
 */
package com.zalmeren.gClass.bean.message;

import java.util.List;

public class WorkContent {
    /**
     * Null until setItems runs; all per-item answers and scores live in this list.
     */
    private List<ItemsBean> items;
    private int passLine;
    /**
     * score and totalScore are separate fields, and nothing here checks that score stays at or
     * below totalScore or at or above passLine.
     */
    private int score;
    /**
     * correctCount and errorCount are set directly, not counted from items, so they only agree
     * with the items list if the source that fills the bean keeps them in step.
     */
    private int correctCount;
    private int errorCount;
    private String rights;
    /**
     * An int rather than a boolean; this class gives no meaning to its values and reads 0 when
     * unset.
     */
    private int showAnalysis;
    private int totalScore;

    /**
     * Static, so items can be built without an outer WorkContent instance.
     */
    public static class ItemsBean {
        private List<OptionsBean> options;
        /**
         * answer is stored apart from myAnswer, so one item carries both the expected reply and
         * the user's reply, each as a plain String.
         */
        private String answer;
        private String analysis;
        private String itemTitle;
        /**
         * A String like answer; no parsing happens here, so its format depends entirely on the
         * data that fills it.
         */
        private String correctList;
        private String itemType;
        private String remark;
        private int itemId;
        /**
         * itemScore and myScore are separate ints, and no rule here keeps myScore within
         * itemScore.
         */
        private int itemScore;
        private String myAnswer;
        private int myScore;

        /**
         * Holds only optionId and content, unlike TestDetailsBean's option type of the same simple
         * name, which also carries position, item and percent.
         */
        public static class OptionsBean {
            private String optionId;
            private String content;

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
        }

        public List<OptionsBean> getOptions() {
            return options;
        }

        public void setOptions(List<OptionsBean> options) {
            this.options = options;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getAnalysis() {
            return analysis;
        }

        public void setAnalysis(String analysis) {
            this.analysis = analysis;
        }

        public String getItemTitle() {
            return itemTitle;
        }

        public void setItemTitle(String itemTitle) {
            this.itemTitle = itemTitle;
        }

        public String getCorrectList() {
            return correctList;
        }

        public void setCorrectList(String correctList) {
            this.correctList = correctList;
        }

        public String getItemType() {
            return itemType;
        }

        public void setItemType(String itemType) {
            this.itemType = itemType;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getItemId() {
            return itemId;
        }

        public void setItemId(int itemId) {
            this.itemId = itemId;
        }

        public int getItemScore() {
            return itemScore;
        }

        public void setItemScore(int itemScore) {
            this.itemScore = itemScore;
        }

        public String getMyAnswer() {
            return myAnswer;
        }

        public void setMyAnswer(String myAnswer) {
            this.myAnswer = myAnswer;
        }

        public int getMyScore() {
            return myScore;
        }

        public void setMyScore(int myScore) {
            this.myScore = myScore;
        }
    }

    /**
     * Returns the stored list itself, not a copy, so edits made by the caller change this bean.
     */
    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public int getPassLine() {
        return passLine;
    }

    public void setPassLine(int passLine) {
        this.passLine = passLine;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    public int getShowAnalysis() {
        return showAnalysis;
    }

    public void setShowAnalysis(int showAnalysis) {
        this.showAnalysis = showAnalysis;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }
}
