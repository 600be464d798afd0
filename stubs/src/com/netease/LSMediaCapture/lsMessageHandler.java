// Stand-in for the NetEase live capture SDK (com.netease.LSMediaCapture): receives capture and stream events.
package com.netease.LSMediaCapture;

public interface lsMessageHandler {
    void handleMessage(int what, Object obj);
}
