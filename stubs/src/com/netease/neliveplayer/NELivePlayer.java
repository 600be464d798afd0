// Stand-in for the NetEase live player SDK (com.netease.neliveplayer): the player and its listeners.
package com.netease.neliveplayer;

import java.io.IOException;

public interface NELivePlayer {
    /** Info codes: buffering starts / ends; the first audio is played. */
    int NELP_BUFFERING_START = 701, NELP_BUFFERING_END = 702, NELP_FIRST_AUDIO_RENDERED = 10002;

    interface OnPreparedListener {
        void onPrepared(NELivePlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(NELivePlayer player);
    }

    interface OnErrorListener {
        boolean onError(NELivePlayer player, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(NELivePlayer player, int what, int extra);
    }

    void setDataSource(String path) throws IOException;

    void prepareAsync();

    void start();

    void pause();

    void stop();

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    void getAudioQueue(NEAudioQueue queue);

    void release();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);
}
