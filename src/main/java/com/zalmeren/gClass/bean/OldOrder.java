/*
 * Holds a single int payType, which reads 0 until setPayType is called.
 */
package com.zalmeren.gClass.bean;

public class OldOrder {
    private int payType;

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
