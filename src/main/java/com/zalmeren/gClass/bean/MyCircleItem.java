/*
 * Pairs an int id with a typeName string; both are stored and returned unchanged, and id reads 0
 * until set.
 */
package com.zalmeren.gClass.bean;

public class MyCircleItem {
    private int id;
    private String typeName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
