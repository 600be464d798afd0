/*
 * Holds one selectable tag: an id, a name and a selected flag, with getters and setters. It
 * implements Serializable but declares no serialVersionUID, so Java derives one from the class
 * shape, and adding or changing fields changes it.
 */
package com.zalmeren.gClass.bean;

import java.io.Serializable;

public class InterestTag implements Serializable {
    private boolean isChoose;
    private int id;
    private String name;

    public boolean isChoose() {
        return isChoose;
    }

    /**
     * The setter is named setIsChoose while the getter is isChoose(), so code that pairs accessors
     * by name sees these two differently.
     */
    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }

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
}
