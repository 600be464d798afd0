/*
 * Holds two int values, serialStatus and tokenExists, with plain getters and setters. Both are
 * ints, not booleans, so any int can be stored in them, and both read 0 until set.
 */
package com.zalmeren.gClass.bean;

public class LoginAuto {
    private int serialStatus;
    private int tokenExists;

    public int getSerialStatus() {
        return serialStatus;
    }

    public void setSerialStatus(int serialStatus) {
        this.serialStatus = serialStatus;
    }

    public int getTokenExists() {
        return tokenExists;
    }

    public void setTokenExists(int tokenExists) {
        this.tokenExists = tokenExists;
    }
}
