/*
 * Adapts the MP3Recorder obtained from getInstance() to the screens that record audio. It
 * registers itself as the recorder's RecordStateListener. It forwards each recorder event to an
 * optional RecordLectureListener and RecordVoiceListener. When mIsShowToast is set, it also shows
 * toasts for errors, too-short recordings and pause or resume. The public control methods delegate
 * to the recorder. timeLen keeps the last time reported by onRecordTimeChange so it can be handed
 * on with pause and finish events.
 */
package com.zalmeren.gClass.ui.recording;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.sk.im.audio.MP3Recorder;
import com.zalmeren.gClass.audio.RecordStateListener;

import java.io.FileOutputStream;

public class Mp3RecordController implements RecordStateListener {
    private MP3Recorder mRecordManager;

    private RecordLectureListener mRecordListener;
    private RecordVoiceListener mRecordVoiceListener;
    private Context mContext;
    /**
     * Assigned only here, at construction; canVoice measures elapsed time against it.
     */
    private long mLastTouchUpTime = System.currentTimeMillis();
    private boolean mIsShowToast = true;
    /**
     * Last time value from onRecordTimeChange; reset to 0 after a finished recording is reported.
     */
    private int timeLen;

    public Mp3RecordController(Context context) {
        mContext = context;
        mRecordManager = MP3Recorder.getInstance();
        mRecordManager.setRecordStateListener(this);
    }

    /**
     * Same as the first constructor, but registers through the overload that also takes a lecture
     * id.
     */
    public Mp3RecordController(Context context, int lectureId) {
        mContext = context;
        mRecordManager = MP3Recorder.getInstance();
        mRecordManager.setRecordStateListener(this, lectureId);
    }


    /**
     * Initializes the recorder with the given sample rate before registering with a live id. It
     * also installs a default lecture listener that only logs pause and success events;
     * setRecordListener replaces it.
     */
    public Mp3RecordController(Context context, String liveId, int samplerate) {
        mContext = context;
        mRecordManager = MP3Recorder.getInstance();
        MP3Recorder.init(samplerate, 1, samplerate, 16);

        mRecordManager.setRecordStateListener(this, liveId);

        if (null == mRecordListener) {
            mRecordListener = new RecordLectureListener() {
                @Override
                public void onRecordStart() {

                }

                @Override
                public void onRecordCancel() {

                }

                @Override
                public void onRecordPause(boolean isPause, int second) {
                    Log.e("mjn", "onRecordPause:" + isPause + "---" + "timeLen:" + second);
                }

                @Override
                public void onRecordSuccess(String filePath, int second) {
                    Log.e("mjn", "onRecordSuccess:" + filePath + "----" + "timeLen:" + second);
                }

                @Override
                public void onRecordTimer(int second) {

                }
            };
        }
    }


    public void setmIsShowToast(boolean mIsShowToast) {
        this.mIsShowToast = mIsShowToast;
    }

    /**
     * True once more than 500 ms have passed since mLastTouchUpTime: 600 ms later gives true, 400
     * ms gives false.
     */
    private boolean canVoice() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - mLastTouchUpTime) > 500) {
            return true;
        } else {
            return false;
        }
    }

    public void setRecordListener(RecordLectureListener listener) {
        mRecordListener = listener;
    }

    public void setRecordVoiceListener(RecordVoiceListener listener) {
        mRecordVoiceListener = listener;
    }

    /**
     * The lecture listener hears onRecordStart before the recorder itself is started.
     */
    public void start() {
        if (mRecordListener != null) {
            mRecordListener.onRecordStart();
        }
        mRecordManager.start();
    }

    public void writeMp3Data(short[] buffer, int readsize, FileOutputStream pcm, byte[] mp3buffer) {
        mRecordManager.writeMp3Data(buffer, readsize, pcm, mp3buffer, true);
    }

    public void endRecord(FileOutputStream pcm, byte[] mp3buffer) {
        mRecordManager.endRecord(pcm, mp3buffer);
    }


    public void stop() {
        mRecordManager.stop();
    }

    /**
     * Toggles the recorder: a paused recorder is restored, any other state is paused. The
     * recorder's onRecordPause callback below drives the listener and the toasts.
     */
    public void pause() {
        if (mRecordManager.isPause()) {
            mRecordManager.restore();
        } else {
            mRecordManager.pause();
        }
    }

    @Override
    public void onRecordStarting() {
    }

    @Override
    public void onRecordStart() {
        if (mRecordListener != null) {
            mRecordListener.onRecordStart();
        }
    }

    /**
     * Reports the file with the last timeLen, then zeroes timeLen so the next recording counts
     * from 0. Without a lecture listener, timeLen is left as it is.
     */
    @Override
    public void onRecordFinish(String file) {
        if (mRecordListener != null) {
            mRecordListener.onRecordSuccess(file, timeLen);
            timeLen = 0;
        }
    }

    @Override
    public void onRecordCancel() {
        if (mRecordListener != null) {
            mRecordListener.onRecordCancel();
        }
    }

    @Override
    public void onRecordVolumeChange(int volume) {
        if (null != mRecordVoiceListener) {
            mRecordVoiceListener.onRecordVoiceChange(volume);
        }
    }

    /**
     * Stores the time before forwarding it, so later pause and finish events carry the latest
     * value.
     */
    @Override
    public void onRecordTimeChange(int time) {
        timeLen = time;
        mRecordListener.onRecordTimer(time);
    }

    /**
     * An error and a too-short recording both reach the lecture listener as a cancel; only the
     * toast text tells them apart.
     */
    @Override
    public void onRecordError() {
        mRecordListener.onRecordCancel();
        if (mIsShowToast) {
            Toast.makeText(mContext, "录音出错啦！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRecordTooShoot() {
        mRecordListener.onRecordCancel();
        if (mIsShowToast) {
            Toast.makeText(mContext, "录音时间太短！请重新录制", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The listener gets the pause state together with the current timeLen. The toast text depends
     * on whether recording was paused or resumed.
     */
    @Override
    public void onRecordPause(boolean pauses) {
        if (mRecordListener != null) {
            mRecordListener.onRecordPause(pauses, timeLen);
        }
        if (pauses) {
            if (mIsShowToast) {
                Toast.makeText(mContext, "录音已暂停！", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (mIsShowToast) {
                Toast.makeText(mContext, "录音已继续！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void cancel() {
        if (null != mRecordManager) {
            mRecordManager.cancel();
        }
    }
}
