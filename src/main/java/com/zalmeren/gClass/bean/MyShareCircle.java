/*
 * Holds an id, a name, an icon and an int checkType with plain accessors and no validation; the
 * two int fields read 0 until set, and checkType is kept as given with no range check.
 */
package com.zalmeren.gClass.bean;

public class MyShareCircle {
    private int id;
    private String name;
    private int checkType;
    private String icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCheckType() {
        return checkType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
