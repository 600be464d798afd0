// Stand-in for the MP3 recorder library (com.sk.im.audio): microphone PCM from AudioRecord, encoded to MP3 by jump3r.
package com.sk.im.audio;

import android.app.ActivityThread;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.zalmeren.gClass.audio.RecordStateListener;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
    private static final MP3Recorder INSTANCE = new MP3Recorder();
    private static int sSampleRate = 44100, sChannels = 1, sBitDepth = 16;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private RecordStateListener mListener;
    private File mDir;
    private LameEncoder mStreamEncoder;
    private volatile Thread mThread, mCancelled;
    private volatile boolean mPause;

    public static MP3Recorder getInstance() {
        return INSTANCE;
    }

    /** The MP3 keeps the input rate; callers pass the same value for both rates. */
    public static void init(int sampleRate, int channels, int outSampleRate, int bitDepth) {
        sSampleRate = sampleRate;
        sChannels = channels;
        sBitDepth = bitDepth;
    }

    private static File externalDir(String type) {
        return ActivityThread.currentApplication().getExternalFilesDir(type);
    }

    /** Recordings go to the music folder. */
    public void setRecordStateListener(RecordStateListener listener) {
        mListener = listener;
        mDir = externalDir(Environment.DIRECTORY_MUSIC);
    }

    /** Recordings go to the lecture's track folder, downloads/source/<lectureId>/-2000. */
    public void setRecordStateListener(RecordStateListener listener, int lectureId) {
        mListener = listener;
        mDir = new File(externalDir(Environment.DIRECTORY_DOWNLOADS), "source/" + lectureId + "/-2000");
    }

    /** Recordings go to the live's record folder, Record/<liveId>. */
    public void setRecordStateListener(RecordStateListener listener, String liveId) {
        mListener = listener;
        mDir = new File(externalDir(null), "Record/" + liveId);
    }

    private LameEncoder newEncoder() {
        return new LameEncoder(new javax.sound.sampled.AudioFormat(sSampleRate, sBitDepth, sChannels, true, false),
                64, sChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
    }

    private void post(Runnable r) {
        mMain.post(r);
    }

    /**
     * Records on a thread of its own until stop or cancel; paused audio is read and dropped. The start is reported once
     * the microphone records; the end is reported as finished, too short (under a second) or error.
     */
    public void start() {
        if (mThread != null) return;
        final RecordStateListener listener = mListener;
        int channelConfig = sChannels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int size = Math.max(AudioRecord.getMinBufferSize(sSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT),
                4096);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sSampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, size * 2);
        mDir.mkdirs();
        final File file = new File(mDir, "record_" + System.currentTimeMillis() + ".mp3");
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            post(listener::onRecordError);
            return;
        }
        mPause = false;
        final short[] pcm = new short[size / 2];
        mThread = new Thread(() -> {
            long samples = 0, kept = 0, begin = System.nanoTime();
            int second = 0;
            LameEncoder encoder = newEncoder();
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            boolean failed = false;
            try (FileOutputStream out = new FileOutputStream(file)) {
                record.startRecording();
                post(listener::onRecordStarting);
                post(listener::onRecordStart);
                while (mThread == Thread.currentThread()) {
                    int n = record.read(pcm, 0, pcm.length);
                    if (n < 0) throw new IOException("read " + n);
                    samples += n;
                    long ahead = samples * 1000 / sSampleRate / sChannels - (System.nanoTime() - begin) / 1000000;
                    if (ahead > 0) Thread.sleep(ahead);
                    if (mPause || n == 0) continue;
                    encode(encoder, pcm, n, out, mp3);
                    kept += n;
                    final int volume = volume(pcm, n);
                    post(() -> listener.onRecordVolumeChange(volume));
                    if (kept / sChannels / sSampleRate > second) {
                        final int s = ++second;
                        post(() -> listener.onRecordTimeChange(s));
                    }
                }
                out.write(mp3, 0, encoder.encodeFinish(mp3));
            } catch (IOException | InterruptedException | RuntimeException e) {
                failed = true;
            } finally {
                encoder.close();
                record.stop();
                record.release();
            }
            boolean cancelled = mCancelled == Thread.currentThread();
            if (mThread == Thread.currentThread()) mThread = null;
            if (failed || cancelled || kept < sSampleRate * sChannels) file.delete();
            if (cancelled) return;
            if (failed) post(listener::onRecordError);
            else if (kept < sSampleRate * sChannels) post(listener::onRecordTooShoot);
            else post(() -> listener.onRecordFinish(file.getAbsolutePath()));
        }, "MP3Recorder");
        mThread.start();
    }

    /** Encodes PCM that the caller captured into its own MP3 stream (volume reported when asked). */
    public void writeMp3Data(short[] buffer, int readSize, FileOutputStream out, byte[] mp3buffer,
            boolean reportVolume) {
        if (mStreamEncoder == null) mStreamEncoder = newEncoder();
        try {
            encode(mStreamEncoder, buffer, readSize, out, mp3buffer);
        } catch (IOException | RuntimeException e) {
            post(mListener::onRecordError);
        }
        if (reportVolume && mListener != null) {
            final int volume = volume(buffer, readSize);
            final RecordStateListener listener = mListener;
            post(() -> listener.onRecordVolumeChange(volume));
        }
    }

    /** Flushes the caller's MP3 stream and closes it. */
    public void endRecord(FileOutputStream out, byte[] mp3buffer) {
        if (mStreamEncoder != null) {
            try {
                out.write(mp3buffer, 0, mStreamEncoder.encodeFinish(mp3buffer));
            } catch (IOException | RuntimeException ignored) {
            }
            mStreamEncoder.close();
            mStreamEncoder = null;
        }
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }

    /** Encodes in slices that fit the MP3 buffer (LAME needs 1.25 bytes a sample plus 7200). */
    private static void encode(LameEncoder encoder, short[] pcm, int count, FileOutputStream out, byte[] mp3)
            throws IOException {
        int slice = Math.max(576, (mp3.length - 7200) * 4 / 5);
        byte[] bytes = new byte[Math.min(count, slice) * 2];
        for (int off = 0; off < count; off += slice) {
            int n = Math.min(slice, count - off);
            for (int i = 0; i < n; i++) {
                bytes[2 * i] = (byte) pcm[off + i];
                bytes[2 * i + 1] = (byte) (pcm[off + i] >> 8);
            }
            out.write(mp3, 0, encoder.encodeBuffer(bytes, 0, n * 2, mp3));
        }
    }

    /** Loudness of the block from 0 to 100 (root mean square against full scale). */
    private static int volume(short[] pcm, int count) {
        double sum = 0;
        for (int i = 0; i < count; i++) sum += pcm[i] * (double) pcm[i];
        return count == 0 ? 0 : (int) (Math.sqrt(sum / count) * 100 / 32768);
    }

    public void stop() {
        mThread = null;
    }

    public boolean isPause() {
        return mPause;
    }

    public void pause() {
        if (mThread == null || mPause) return;
        mPause = true;
        post(() -> mListener.onRecordPause(true));
    }

    public void restore() {
        if (mThread == null || !mPause) return;
        mPause = false;
        post(() -> mListener.onRecordPause(false));
    }

    /** Stops and throws the recording away, without a callback. */
    public void cancel() {
        mCancelled = mThread;
        mThread = null;
    }
}
