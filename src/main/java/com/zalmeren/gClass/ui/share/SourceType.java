package com.zalmeren.gClass.ui.share;

/**
 * A type of shared source (a tab of a circle's shared sources).
 */
public class SourceType {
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
