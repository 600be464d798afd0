/*
 * Holds one version record: text fields for introduce, path and ver, a long size and a forced
 * boolean. forced reads false and size reads 0 until set. Because ver is a String, this class does
 * no ordering or comparison of versions.
 */
package com.zalmeren.gClass.bean;

public class Version {
    private String introduce;
    private String path;
    private long size;
    private String ver;
    private boolean forced;

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }
}
