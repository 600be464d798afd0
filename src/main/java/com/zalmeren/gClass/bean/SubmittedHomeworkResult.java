/*
 * Groups submitted homework into two lists, one of CorrectBean entries and one of UnCorrectBean
 * entries, plus a count for each. The nested classes are plain holders, one per submitter. The
 * outer getters hand back the same list objects the setters received, so changes made through
 * either side show in both. Both lists are null until set.
 */
package com.zalmeren.gClass.bean;

import java.util.List;

public class SubmittedHomeworkResult {
    private List<CorrectBean> correctList;
    private List<UnCorrectBean> unCorrectList;
    /**
     * correctNum and unCorrectNum are set apart from the lists, so a caller that edits a list must
     * update the matching count itself to keep them in step.
     */
    private int correctNum;
    private int unCorrectNum;

    /**
     * One entry of the correct list, holding a score together with the submitter's id, name and
     * submit time.
     */
    public static class CorrectBean {
        private int score;
        private long submitTime;
        private int userId;
        private String userName;

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public long getSubmitTime() {
            return submitTime;
        }

        public void setSubmitTime(long submitTime) {
            this.submitTime = submitTime;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    /**
     * One entry of the other list; it carries objScore instead of score and adds a submitId, which
     * CorrectBean lacks.
     */
    public static class UnCorrectBean {
        private int objScore;
        private long submitTime;
        private int userId;
        private String userName;
        private int submitId;

        public int getObjScore() {
            return objScore;
        }

        public void setObjScore(int objScore) {
            this.objScore = objScore;
        }

        public long getSubmitTime() {
            return submitTime;
        }

        public void setSubmitTime(long submitTime) {
            this.submitTime = submitTime;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getSubmitId() {
            return submitId;
        }

        public void setSubmitId(int submitId) {
            this.submitId = submitId;
        }
    }

    public List<CorrectBean> getCorrectList() {
        return correctList;
    }

    public void setCorrectList(List<CorrectBean> correctList) {
        this.correctList = correctList;
    }

    public List<UnCorrectBean> getUnCorrectList() {
        return unCorrectList;
    }

    public void setUnCorrectList(List<UnCorrectBean> unCorrectList) {
        this.unCorrectList = unCorrectList;
    }

    public int getCorrectNum() {
        return correctNum;
    }

    public void setCorrectNum(int correctNum) {
        this.correctNum = correctNum;
    }

    public int getUnCorrectNum() {
        return unCorrectNum;
    }

    public void setUnCorrectNum(int unCorrectNum) {
        this.unCorrectNum = unCorrectNum;
    }
}
