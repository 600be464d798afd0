/*
 * Wraps one string message that is set at construction and can only be read back through getMsg.
 */
package com.zalmeren.gClass.ui.evbus;

public class RecordIDEChange {
    private String msg;

    public RecordIDEChange(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
