// Stand-in for the NetEase live capture SDK (com.netease.LSMediaCapture): microphone capture, events, no streaming (the stream's host is told).
package com.netease.LSMediaCapture;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * The capture-and-stream device is not rebuilt: it takes the parameters, captures the microphone with AudioRecord for
 * the audio callback, and reports init, start, stop and release through lsMessageHandler with the SDK's codes.
 * While it captures, the stream's host (the push URL's host and port: the stand-in server) knows the URL is pushed,
 * so that the player stand-in of any phone prepares that live.
 */
public class lsMediaCapture {
    private static final int MSG_INIT_LIVESTREAMING_AUDIO_ERROR = 2, MSG_START_LIVESTREAMING_ERROR = 3,
            MSG_STOP_LIVESTREAMING_ERROR = 4, MSG_AUDIO_PROCESS_ERROR = 5, MSG_RTMP_URL_ERROR = 8,
            MSG_AUDIO_START_RECORDING_ERROR = 16, MSG_START_LIVESTREAMING_FINISHED = 24,
            MSG_STOP_LIVESTREAMING_FINISHED = 25, MSG_STOP_AUDIO_CAPTURE_FINISHED = 28, MSG_SEND_STATICS_INFO = 35;

    public static class LsMediaCapturePara {
        public Context Context;
        public lsMessageHandler lsMessageHandler;
        public int videoPreviewWidth, videoPreviewHeight;
        public boolean useFilter, uploadLog;
        public lsLogUtil.LogLevel logLevel;
    }

    public class LSLiveStreamingParaCtx {
        public OutputStreamType eOutStreamType;
        public OutputFormatType eOutFormatType;
        public LSVideoParaCtx sLSVideoParaCtx;
        public LSAudioParaCtx sLSAudioParaCtx;
        public HardWareEncEnable eHaraWareEncType;
        public LSQoSParaCtx sLSQoSParaCtx;

        public class OutputStreamType {
            public int outputStreamType;
        }

        public class OutputFormatType {
            public int outputFormatType;
            public String outputFormatFileName;
        }

        public class LSVideoParaCtx {
            public LSVideoCodecType codec;
            public CameraPosition cameraPosition;

            public class LSVideoCodecType {
            }

            public class CameraPosition {
            }
        }

        public class LSAudioParaCtx {
            public int samplerate, bitrate, frameSize, audioEncoding, channelConfig;
            public LSAudioCodecType codec;

            public class LSAudioCodecType {
                public int audioCODECType;
            }
        }

        public class HardWareEncEnable {
            public boolean hardWareEncEnable;
        }

        public class LSQoSParaCtx {
            public int qosType;
        }
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final lsMessageHandler mHandler;
    private final String mUrl;
    private LSLiveStreamingParaCtx.LSAudioParaCtx mAudio;
    private AudioRecord mRecord;
    private Thread mThread;
    private volatile boolean mStreaming, mPaused;
    private volatile lsAudioCaptureCallback mAudioCallback;

    public lsMediaCapture(LsMediaCapturePara para, String rtmpPushUrl) {
        mHandler = para.lsMessageHandler;
        mUrl = rtmpPushUrl;
    }

    private void send(final int what, final Object obj) {
        mMain.post(() -> mHandler.handleMessage(what, obj));
    }

    /** Opens the microphone with the audio parameters; a microphone that can't be opened reports an init error. */
    public boolean initLiveStream(LSLiveStreamingParaCtx ctx) {
        mAudio = ctx.sLSAudioParaCtx;
        if (mRecord == null) {
            int min = AudioRecord.getMinBufferSize(mAudio.samplerate, mAudio.channelConfig, mAudio.audioEncoding);
            mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mAudio.samplerate, mAudio.channelConfig,
                    mAudio.audioEncoding, Math.max(min, mAudio.frameSize * 2));
        }
        if (mRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            mRecord.release();
            mRecord = null;
            send(MSG_INIT_LIVESTREAMING_AUDIO_ERROR, null);
            return false;
        }
        return true;
    }

    /** Captures frames of frameSize bytes for the audio callback and reports the send rate once a second. */
    public void startLiveStreaming() {
        if (mUrl == null || !mUrl.startsWith("rtmp://")) {
            send(MSG_RTMP_URL_ERROR, null);
            return;
        }
        if (mRecord == null || mStreaming) {
            send(MSG_START_LIVESTREAMING_ERROR, null);
            return;
        }
        mRecord.startRecording();
        if (mRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            send(MSG_AUDIO_START_RECORDING_ERROR, null);
            return;
        }
        mStreaming = true;
        final AudioRecord record = mRecord;
        final int bytesPerSecond = mAudio.samplerate * 2
                * (mAudio.channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1);
        // The reported send rate is always the configured bitrate, not a rate measured on a real
        // stream, since no audio leaves the device.
        final int kbps = mAudio.bitrate / 1000;
        mThread = new Thread(() -> {
            byte[] frame = new byte[Math.max(mAudio.frameSize, 256)];
            long read = 0, begin = System.nanoTime(), nextReport = bytesPerSecond;
            tellHost(1);
            while (mStreaming) {
                int n = record.read(frame, 0, frame.length);
                if (n < 0) {
                    send(MSG_AUDIO_PROCESS_ERROR, null);
                    break;
                }
                if (n == 0) continue;
                read += n;
                long ahead = read * 1000 / bytesPerSecond - (System.nanoTime() - begin) / 1000000;
                if (ahead > 0) {
                    try {
                        Thread.sleep(ahead);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                lsAudioCaptureCallback cb = mAudioCallback;
                if (cb != null) cb.onAudioCapture(n == frame.length ? frame : Arrays.copyOf(frame, n), n);
                if (read >= nextReport) {
                    nextReport += bytesPerSecond;
                    if (!mPaused) {
                        Statistics s = new Statistics();
                        s.audioRealSendBitRate = kbps;
                        send(MSG_SEND_STATICS_INFO, s);
                    }
                }
            }
            tellHost(0);
        }, "lsMediaCapture");
        mThread.start();
        send(MSG_START_LIVESTREAMING_FINISHED, null);
    }

    /** Tells the stream's host that this device starts (1) or stops (0) pushing the URL. */
    private void tellHost(int push) {
        try {
            URI u = URI.create(mUrl);
            new URL("http", u.getHost(), u.getPort(), "/stub/stream?push=" + push + "&url=" + URLEncoder.encode(mUrl, "UTF-8")).openStream().close();
        } catch (IOException | IllegalArgumentException e) {
            System.out.println("lsMediaCapture: the stream's host is not reached: " + e);
        }
    }

    private boolean stopCapture() {
        if (!mStreaming) return false;
        mStreaming = false;
        try {
            mThread.join();
        } catch (InterruptedException ignored) {
        }
        mRecord.stop();
        return true;
    }

    public void stopLiveStreaming() {
        if (stopCapture()) {
            send(MSG_STOP_AUDIO_CAPTURE_FINISHED, null);
            send(MSG_STOP_LIVESTREAMING_FINISHED, null);
        } else {
            send(MSG_STOP_LIVESTREAMING_ERROR, null);
        }
    }

    /**
     * uninitCamera is ignored, as this stub never opens a camera.
     */
    public void uninitLsMediaCapture(boolean uninitCamera) {
        stopCapture();
        if (mRecord != null) mRecord.release();
        mRecord = null;
    }

    /** The stream sends no audio while paused; capture goes on. */
    public void pauseAudioLiveStream() {
        mPaused = true;
    }

    public void resumeAudioLiveStream() {
        mPaused = false;
    }

    /** Audio-only capture goes on the same in the background. */
    public void backgroundAudioEncode() {
    }

    public void resumeAudioEncode() {
    }

    public void setAudioRawDataCB(lsAudioCaptureCallback callback) {
        mAudioCallback = callback;
    }
}
