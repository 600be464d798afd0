/*
 * Holds one circle invitation: the circle id, an invitation id, its own id, the invite time and
 * type, and display text for the circle and an organisation. Plain getters and setters only.
 */
package com.zalmeren.gClass.bean;

public class LearningCircleInviteMsg {
    /**
     * circleId is an int, while inviteId, id and inviteTime are longs, so these values are not
     * interchangeable without a cast.
     */
    private int circleId;
    private long inviteId;
    private String icon;
    private long id;
    private long inviteTime;
    /**
     * A plain int with no range check, so any int value can be stored.
     */
    private int inviteType;
    private String name;
    private String organizationName;

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public long getInviteId() {
        return inviteId;
    }

    public void setInviteId(long inviteId) {
        this.inviteId = inviteId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getInviteTime() {
        return inviteTime;
    }

    public void setInviteTime(long inviteTime) {
        this.inviteTime = inviteTime;
    }

    public int getInviteType() {
        return inviteType;
    }

    public void setInviteType(int inviteType) {
        this.inviteType = inviteType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }
}
