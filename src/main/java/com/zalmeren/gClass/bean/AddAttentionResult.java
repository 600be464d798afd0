/*
 * Holds a single int type, which reads 0 until set.
 */
package com.zalmeren.gClass.bean;

public class AddAttentionResult {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
