/*
 * A bar with one text button that pauses or resumes the NEVideoView it is attached to. It starts
 * hidden, and toggle, called from the video view's touch handling, flips its visibility and tells
 * the matching listener. The label is refreshed before each show and after each click, because the
 * play state can change elsewhere.
 */
package com.zalmeren.gClass.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 直播播放控制条：暂停/继续播放；显示、隐藏时通知监听者
 */
public class NEMediaController extends FrameLayout implements View.OnClickListener {
    private NEVideoView mPlayer;
    private TextView mPauseTv;
    private OnShownListener mShownListener;
    private OnHiddenListener mHiddenListener;

    public NEMediaController(Context context) {
        super(context);
        mPauseTv = new TextView(context);
        mPauseTv.setPadding(24, 16, 24, 16);
        mPauseTv.setOnClickListener(this);
        addView(mPauseTv);
        // Stays hidden until the first toggle.
        setVisibility(GONE);
    }

    /**
     * Must be called before the bar is shown or clicked, because both read mPlayer without
     * checking it.
     */
    void setMediaPlayer(NEVideoView player) {
        mPlayer = player;
    }

    void toggle() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            if (mHiddenListener != null) {
                mHiddenListener.onHidden();
            }
        } else {
            updatePauseText();
            setVisibility(VISIBLE);
            if (mShownListener != null) {
                mShownListener.onShown();
            }
        }
    }

    private void updatePauseText() {
        // The label names the action a tap will perform.
        mPauseTv.setText(mPlayer.isPaused() ? "播放" : "暂停");
    }

    @Override
    public void onClick(View v) {
        if (mPlayer.isPaused()) {
            mPlayer.start();
        } else {
            mPlayer.pause();
        }
        updatePauseText();
    }

    public void setOnShownListener(OnShownListener listener) {
        mShownListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        mHiddenListener = listener;
    }

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }
}
