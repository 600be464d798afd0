/*
 * Holds one search keyword string, which stays null until setKeyword is called.
 */
package com.zalmeren.gClass.bean;

public class SearchBean {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
