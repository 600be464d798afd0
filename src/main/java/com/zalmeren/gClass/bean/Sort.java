/*
 * Holds an id, a name and an img string; id reads 0 and both strings read null until their setters
 * run.
 */
package com.zalmeren.gClass.bean;

public class Sort {
    private int id;
    private String name;
    private String img;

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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
