/*
 * Holds the trade status string of a payment result, null until set.
 */
package com.zalmeren.gClass.bean;

public class AliPayResult {
    private String tradeStatus;

    public String getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
    }
}
