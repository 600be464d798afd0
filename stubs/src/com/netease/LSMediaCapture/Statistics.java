// Stand-in for the NetEase live capture SDK (com.netease.LSMediaCapture): the stream's send statistics.
package com.netease.LSMediaCapture;

public class Statistics {
    /** Audio sent, in kbit/s. */
    public int audioRealSendBitRate;
}
