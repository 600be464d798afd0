/*
 * Holds a banner's link and image path strings, both null until set.
 */
package com.zalmeren.gClass.bean;

public class Banner {
    private String link;
    private String path;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
