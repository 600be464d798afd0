/*
 * Holds an advertisement's url and path strings, both null until set.
 */
package com.zalmeren.gClass.bean;

public class Advertisement {
    private String url;
    private String path;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
