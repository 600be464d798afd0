/*
 * Posts player state messages to a Handler by packing values into the message's what, arg1 and
 * arg2 fields; a null Handler makes every call do nothing.
 */
package com.zalmeren.gClass.util;

import android.os.Handler;
import android.os.Message;

public class PlayerMsgUtil {

    public static void sendBufferingMsg(Handler mHandler, int msgType, int isBuffering) {
        if (mHandler != null) {
            // obtainMessage takes a Message from the shared pool; in this form arg2 is always 0.
            Message msg = mHandler.obtainMessage(msgType, isBuffering, 0);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Same name as the two-value form, but here arg1 carries isSeek and arg2 the seek position in
     * milliseconds.
     */
    public static void sendBufferingMsg(Handler mHandler, int msgType, int isSeek, int seekMSec) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(msgType, isSeek, seekMSec);
            mHandler.sendMessage(msg);
        }
    }

    public static void sendPlayErrorMsg(Handler mHandler, int msgType, int playType) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(msgType, playType, 0);
            mHandler.sendMessage(msg);
        }
    }
}
