/*
 * Plays a stream through NEMediaPlayer inside a frame that can also host a controller bar.
 * setVideoPath releases the old player, builds a new one with the stored listeners and prepares it
 * asynchronously. The view's own onPrepared marks the player ready and starts it if start() was
 * called before then. The listener setters both store a listener and apply it to the current
 * player, so listeners carry over to later players. A down touch shows or hides the controller.
 */
package com.zalmeren.gClass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.netease.neliveplayer.NEAudioQueue;
import com.netease.neliveplayer.NELivePlayer;
import com.netease.neliveplayer.NEMediaPlayer;

import java.io.IOException;

/**
 * 直播拉流播放视图：把源交给网易播放器（NEMediaPlayer），转发其准备、完成、出错、信息回调；
 * 在准备好之前调用 start() 时，准备好后自动开始。点击视图显示/隐藏控制条。
 */
public class NEVideoView extends FrameLayout implements NELivePlayer.OnPreparedListener {
    private NEMediaPlayer mPlayer;
    private NEMediaController mMediaController;
    private NELivePlayer.OnPreparedListener mOnPreparedListener;
    private NELivePlayer.OnCompletionListener mOnCompletionListener;
    private NELivePlayer.OnErrorListener mOnErrorListener;
    private NELivePlayer.OnInfoListener mOnInfoListener;
    /**
     * Set in onPrepared and cleared by stopPlayback and release_resource; start() reads it to
     * choose between starting now and starting later.
     */
    private boolean mPrepared;
    /**
     * A start requested before preparation finished; onPrepared carries it out once, and pause or
     * stopPlayback cancels it.
     */
    private boolean mStartWhenPrepared;
    /**
     * The state the controller shows; only start and pause change it.
     */
    private boolean mPaused;

    public NEVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 缓冲策略、媒体类型、硬件解码、后台暂停：播放器替身不解码，这些设置不影响它
     */
    public void setBufferStrategy(int bufferStrategy) {
    }

    public void setMediaType(String mediaType) {
    }

    public void setHardwareDecoder(boolean hardware) {
    }

    public void setPauseInBackground(boolean pauseInBackground) {
    }

    public void setMediaController(NEMediaController controller) {
        if (mMediaController != null) {
            // Replaces any earlier controller; the new one is docked at the bottom at full width.
            removeView(mMediaController);
        }
        mMediaController = controller;
        controller.setMediaPlayer(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setVideoPath(String path) {
        // The old player is released first, so only one player exists at a time.
        release_resource();
        mPlayer = new NEMediaPlayer();
        // The prepared callback goes to this view rather than straight to the caller's listener,
        // so the deferred start can run.
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(mOnCompletionListener);
        mPlayer.setOnErrorListener(mOnErrorListener);
        mPlayer.setOnInfoListener(mOnInfoListener);
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            if (mOnErrorListener != null) {
                // A failure in setting the source is reported through the error listener, with a
                // fixed code and the new player.
                mOnErrorListener.onError(mPlayer, -1004, 0);
            }
        }
    }

    @Override
    public void onPrepared(NELivePlayer player) {
        mPrepared = true;
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(player);
        }
        if (mStartWhenPrepared) {
            // The flag is cleared before starting, so a later preparation does not start the
            // player again.
            mStartWhenPrepared = false;
            player.start();
        }
    }

    public void start() {
        mPaused = false;
        // Before preparation, or when there is no player, the start is only remembered.
        if (mPrepared) {
            mPlayer.start();
        } else {
            mStartWhenPrepared = true;
        }
    }

    public void pause() {
        // Cancels any pending deferred start.
        mStartWhenPrepared = false;
        mPaused = true;
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void stopPlayback() {
        mStartWhenPrepared = false;
        // After a stop, start() waits for a new preparation.
        mPrepared = false;
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    public void release_resource() {
        mPrepared = false;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void getAudioQueue(NEAudioQueue queue) {
        if (mPlayer != null) {
            mPlayer.getAudioQueue(queue);
        } else {
            // With no player, the queue is reported as empty.
            queue.nb_packets = 0;
        }
    }

    public void setOnPreparedListener(NELivePlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(NELivePlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
        if (mPlayer != null) {
            mPlayer.setOnCompletionListener(listener);
        }
    }

    public void setOnErrorListener(NELivePlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
        if (mPlayer != null) {
            mPlayer.setOnErrorListener(listener);
        }
    }

    public void setOnInfoListener(NELivePlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
        if (mPlayer != null) {
            mPlayer.setOnInfoListener(listener);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMediaController != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            mMediaController.toggle();
        }
        // Touches are consumed only when a controller is present.
        return mMediaController != null;
    }
}
