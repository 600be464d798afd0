/*
 * Holds two strings, body and prepayId, with plain accessors; both are null until set and neither
 * is checked or altered.
 */
package com.zalmeren.gClass.bean;

public class PayParam {
    private String body;
    private String prepayId;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }
}
