/*
 * Holds only an int id, which reads 0 until setId is called.
 */
package com.zalmeren.gClass.bean.circle;

public class CircleList {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
