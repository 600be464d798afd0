/*
 * Holds a source string, an isTrade flag and a list of ContentListBean nodes. Each node holds its
 * own contentList of the same type, so the content forms a tree whose depth is set entirely by the
 * data, and code that walks it must recurse or keep a stack. Lists are stored and returned by
 * reference, never copied, so edits through a returned list change the tree in place.
 */
package com.zalmeren.gClass.bean;

import java.util.List;

public class Programme {
    private List<ContentListBean> contentList;
    private String source;
    private boolean isTrade;

    /**
     * A node carries title, content and color strings plus int flags kept as given; its child list
     * is null until set, so each level should be checked before it is iterated.
     */
    public static class ContentListBean {
        private List<ContentListBean> contentList;
        private boolean isOpen;
        private String content;
        private String title;
        private int expandFlag;
        private String color;
        private int exitFlag;
        private int searchFlag;

        public List<ContentListBean> getContentList() {
            return contentList;
        }

        public void setContentList(List<ContentListBean> contentList) {
            this.contentList = contentList;
        }

        public boolean isOpen() {
            return isOpen;
        }

        public void setIsOpen(boolean isOpen) {
            this.isOpen = isOpen;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getExpandFlag() {
            return expandFlag;
        }

        public void setExpandFlag(int expandFlag) {
            this.expandFlag = expandFlag;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public int getExitFlag() {
            return exitFlag;
        }

        public void setExitFlag(int exitFlag) {
            this.exitFlag = exitFlag;
        }

        public int getSearchFlag() {
            return searchFlag;
        }

        public void setSearchFlag(int searchFlag) {
            this.searchFlag = searchFlag;
        }
    }

    public List<ContentListBean> getContentList() {
        return contentList;
    }

    public void setContentList(List<ContentListBean> contentList) {
        this.contentList = contentList;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * getIsTrade and setIsTrade keep the is in the name, so bean introspection sees a property
     * called isTrade rather than trade.
     */
    public boolean getIsTrade() {
        return isTrade;
    }

    public void setIsTrade(boolean isTrade) {
        this.isTrade = isTrade;
    }
}
