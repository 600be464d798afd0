/*
 * Holds an order id string with an int template id; both are stored and returned unchanged, and
 * the id stays null until set.
 */
package com.zalmeren.gClass.bean;

public class SendOrder {
    private int templetId;
    private String orderId;

    public int getTempletId() {
        return templetId;
    }

    public void setTempletId(int templetId) {
        this.templetId = templetId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
