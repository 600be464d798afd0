/*
 * Holds a single tagName string, null until setTagName is called.
 */
package com.zalmeren.gClass.bean;

public class Tag {
    private String tagName;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
