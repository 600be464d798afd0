/*
 * Plays one URL in a VideoView with a MediaController, sized to a 16:9 strip of the screen width.
 * onPause stores the position of a playing video, onResume seeks back to it, and onDestory stops
 * playback.
 */
package com.zalmeren.gClass.ui.circle.view;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a published video or audio file with the system's play controls; paused with its
 * screen and picked up again where it stopped.
 */
public class PMsgVideoHeaderView extends PMsgTypeView {
    private final VideoView mVideoView;
    private int mPosition;

    public PMsgVideoHeaderView(Context context) {
        super(context);
        mVideoView = new VideoView(context);
        MediaController controller = new MediaController(context);
        controller.setAnchorView(mVideoView);
        mVideoView.setMediaController(controller);
        // The height is 9/16 of the screen width in integer pixels, e.g. 1080 wide gives 9720 / 16
        // = 607.
        int height = context.getResources().getDisplayMetrics().widthPixels * 9 / 16;
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.CENTER));
    }

    @Override
    public void attachPublicUrl(String url) {
        // The position resets so a new URL never seeks to the old video's time.
        mPosition = 0;
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.start();
    }

    @Override
    public void onResume() {
        // This only seeks and does not restart playback; a position of 0, meaning never paused
        // while playing, skips the seek.
        if (mPosition > 0) {
            mVideoView.seekTo(mPosition);
        }
    }

    @Override
    public void onPause() {
        if (mVideoView.isPlaying()) {
            mPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    @Override
    public void onDestory() {
        mVideoView.stopPlayback();
    }
}
