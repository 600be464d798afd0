// Stand-in for the NetEase live capture SDK (com.netease.LSMediaCapture): receives the captured microphone PCM.
package com.netease.LSMediaCapture;

public interface lsAudioCaptureCallback {
    void onAudioCapture(byte[] buffer, int size);
}
