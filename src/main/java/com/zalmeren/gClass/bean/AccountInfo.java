/*
 * Holds an account's state, nickname and username with getters and setters and no other logic.
 */
package com.zalmeren.gClass.bean;

public class AccountInfo {
    /**
     * An int with no meaning fixed here. It reads 0 until it is set.
     */
    private int state;
    private String nickname;
    private String username;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
