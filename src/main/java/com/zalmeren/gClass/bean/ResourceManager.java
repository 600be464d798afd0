/*
 * Pairs a size total, starting at 0, with a list of download tasks; the list stays null until
 * setResList is called, and the getter returns that same list object.
 */
package com.zalmeren.gClass.bean;

import java.util.ArrayList;

public class ResourceManager {

    private long totalSize = 0;
    private ArrayList<ResDownloadTask> resList = null;

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public ArrayList<ResDownloadTask> getResList() {
        return resList;
    }

    public void setResList(ArrayList<ResDownloadTask> resList) {
        this.resList = resList;
    }
}
