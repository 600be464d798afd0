/*
 * A plain data holder for a chat room, with five string fields that are each read and written
 * through a getter and setter pair and never checked.
 */
package com.zalmeren.gClass.bean.message;

/**
 * No constructor is declared, so Java supplies the no-argument one, and every field stays null
 * until its setter runs.
 */
public class MucRoom {
    private String id;
    private String jid;
    private String userId;
    private String desc;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
