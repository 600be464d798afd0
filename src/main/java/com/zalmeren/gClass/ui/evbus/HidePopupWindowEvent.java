/*
 * Holds one integer event type, readable through the public field or its getter and setter.
 */
package com.zalmeren.gClass.ui.evbus;

public class HidePopupWindowEvent {
    public int eventType;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
