// Stand-in for the NetEase live player SDK (com.netease.neliveplayer): a player without a renderer.
package com.netease.neliveplayer;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Takes a source, keeps state and play position, reports prepared, info, completion and errors to the listeners. */
public class NEMediaPlayer implements NELivePlayer {
    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4, PAUSED = 5,
            COMPLETED = 6, STOPPED = 7, ERROR = -1;
    private static final long CONNECT_MS = 3000;   // a pull of a live that nobody pushes fails after this
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Runnable mComplete = this::complete;
    private String mPath;
    private int mState = IDLE;
    private boolean mStartedOnce;
    private long mDuration, mPosition, mStartedAt;
    private OnPreparedListener mOnPrepared;
    private OnCompletionListener mOnCompletion;
    private OnErrorListener mOnError;
    private OnInfoListener mOnInfo;

    /** This player writes no log. */
    public void setLogLevel(int level) {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (mState != IDLE) throw new IllegalStateException("state " + mState);
        if (path == null || path.isEmpty()) throw new IOException("no source");
        mPath = path;
        mState = INITIALIZED;
    }

    /**
     * A stream (rtmp, http...) has no duration; a local file must exist and its duration is read. An rtmp live is
     * prepared only while a capture device pushes it (its host says so), else it fails after the connect time.
     */
    @Override
    public void prepareAsync() {
        if (mState != INITIALIZED && mState != STOPPED) throw new IllegalStateException("state " + mState);
        mState = PREPARING;
        Runnable prepare = () -> {
            if (mState != PREPARING) return;
            String scheme = Uri.parse(mPath).getScheme();
            mDuration = 0;
            if (scheme == null || scheme.equals("file")) {
                File file = new File(scheme == null ? mPath : Uri.parse(mPath).getPath());
                if (!file.isFile()) {
                    error(-1004);
                    return;
                }
                MediaMetadataRetriever r = new MediaMetadataRetriever();
                try {
                    r.setDataSource(file.getPath());
                    String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (d != null) mDuration = Long.parseLong(d);
                } catch (RuntimeException ignored) {
                } finally {
                    try {
                        r.release();
                    } catch (IOException | RuntimeException ignored) {
                    }
                }
            }
            mState = PREPARED;
            mPosition = 0;
            if (mOnPrepared != null) mOnPrepared.onPrepared(this);
        };
        final String path = mPath;
        if (!path.startsWith("rtmp://")) {
            mMain.post(prepare);
            return;
        }
        new Thread(() -> {
            boolean pushed = pushed(path);
            mMain.postDelayed(() -> {
                if (mState != PREPARING || !path.equals(mPath)) return;
                if (pushed) prepare.run();
                else error(-1004);
            }, pushed ? 0 : CONNECT_MS);
        }, "NEMediaPlayer").start();
    }

    /** Asks the stream's host (the URL's host and port: the stand-in server, which the capture stand-in tells) whether the stream is pushed. */
    private static boolean pushed(String url) {
        try (InputStream in = new URL("http", URI.create(url).getHost(), URI.create(url).getPort(), "/stub/stream?url=" + URLEncoder.encode(url, "UTF-8")).openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getBooleanValue("data");
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private void error(int what) {
        mState = ERROR;
        mMain.removeCallbacks(mComplete);
        if (mOnError != null) mOnError.onError(this, what, 0);
    }

    private void complete() {
        mPosition = mDuration;
        mState = COMPLETED;
        if (mOnCompletion != null) mOnCompletion.onCompletion(this);
    }

    @Override
    public void start() {
        if (mState != PREPARED && mState != PAUSED && mState != COMPLETED) return;
        if (mState == COMPLETED) mPosition = 0;
        mState = STARTED;
        mStartedAt = SystemClock.elapsedRealtime();
        // Completion here is only a timer for the time left, so a stream, whose duration stays 0,
        // never completes; the real player completes when its media runs out.
        if (mDuration > 0) mMain.postDelayed(mComplete, mDuration - mPosition);
        // Nothing is decoded, so first audio is reported at once on the first start after prepare
        // or stop, and buffering start or end is never reported, unlike the real player, which
        // reports them from actual playback.
        if (!mStartedOnce && mOnInfo != null) mOnInfo.onInfo(this, NELP_FIRST_AUDIO_RENDERED, 0);
        mStartedOnce = true;
    }

    @Override
    public void pause() {
        if (mState != STARTED) return;
        mPosition = getCurrentPosition();
        mState = PAUSED;
        mMain.removeCallbacks(mComplete);
    }

    @Override
    public void stop() {
        pause();
        if (mState != IDLE && mState != INITIALIZED) mState = STOPPED;
        mStartedOnce = false;
    }

    @Override
    public boolean isPlaying() {
        return mState == STARTED;
    }

    @Override
    public long getCurrentPosition() {
        // Position is wall-clock time since start added to the saved position, capped at the
        // duration, not the place in decoded media: a start at 2000 ms that has run 1500 ms gives
        // 3500.
        long p = mState == STARTED ? mPosition + SystemClock.elapsedRealtime() - mStartedAt : mPosition;
        return mDuration > 0 ? Math.min(p, mDuration) : p;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    /** Nothing is decoded, so no audio packets wait in the queue. */
    @Override
    public void getAudioQueue(NEAudioQueue queue) {
        queue.nb_packets = 0;
    }

    @Override
    public void release() {
        mMain.removeCallbacksAndMessages(null);
        mState = IDLE;
        mPath = null;
        mPosition = mDuration = 0;
        mStartedOnce = false;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletion = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnError = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfo = listener;
    }
}
