/*
 * Holds the result of a payment as five strings: bank type, account, number, state and time. None
 * of them is parsed or checked, so payState and payTime are read and compared only as text.
 */
package com.zalmeren.gClass.bean;

public class WxPayResult {

    private String bankType;
    /**
     * The field and its accessors keep the spelling payAccout, and any mapping done by name has to
     * use that spelling.
     */
    private String payAccout;
    private String payNumber;
    private String payState;
    private String payTime;

    public String getBankType() {
        return bankType;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public String getPayAccout() {
        return payAccout;
    }

    public void setPayAccout(String payAccout) {
        this.payAccout = payAccout;
    }

    public String getPayNumber() {
        return payNumber;
    }

    public void setPayNumber(String payNumber) {
        this.payNumber = payNumber;
    }

    public String getPayState() {
        return payState;
    }

    public void setPayState(String payState) {
        this.payState = payState;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }
}
