/*
 * Holds one integer circle id, readable through the public field or its getter and setter.
 */
package com.zalmeren.gClass.ui.evbus;

public class RefreshCircleFragmentEvent {
    public int circleId;

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }
}
