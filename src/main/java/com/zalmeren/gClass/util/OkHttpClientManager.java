/*
 * Process-wide download helper that streams a URL into a file through one lazily created OkHttp
 * client and reports progress and the result to a listener. downloadAsyn() and start() both
 * enqueue a request; the response callback writes the body in 2048-byte chunks, sends a percent at
 * most about once a second, flushes, then calls onDownloadSuccess. A non-2xx status, a network
 * error or an I/O error goes to onDownloadFailed instead. The listener sits in one shared field,
 * so each start() call replaces the listener that earlier, still running downloads report to.
 */
package com.zalmeren.gClass.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpClientManager {
    private OkHttpClient okHttpClient;
    private static OkHttpClientManager mInstance;
    private FileDownloadListener mFileDownloadListener;

    private OkHttpClientManager() {
        this.okHttpClient = new OkHttpClient();
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each building a manager.
     */
    public static OkHttpClientManager getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpClientManager.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpClientManager();
                }
            }
        }
        return mInstance;
    }

    public void start(final String downloadUrl, final String filefullPath,
                      final int lectureId, final int resId, final String resName,
                      FileDownloadListener fileDownloadListener) {
        mFileDownloadListener = fileDownloadListener;
        // The identity encoding requests an uncompressed body, so the reported length matches the
        // bytes written.
        Request request = new Request.Builder().url(downloadUrl).addHeader("Accept-Encoding", "identity").build();
        Call okHttpCall = okHttpClient.newCall(request);
        okHttpCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection errors and cancelled calls; nothing is written and the target
                // path is passed back.
                Log.e("...........onFailure........", downloadUrl);
                if (mFileDownloadListener != null) {
                    mFileDownloadListener.onDownloadFailed(lectureId, resId, resName, filefullPath);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte l_buf[] = new byte[2048];
                FileOutputStream os = null;

                long l_total = 0;
                // contentLength() is -1 when the length is unknown, which keeps the reported
                // percent at 0.
                long l_total_size = response.body().contentLength();

                long l_lastTotal = System.currentTimeMillis();
                long l_now;

                // A response code outside 2xx is reported as a failure and no file is written.
                if (!response.isSuccessful()) {
                    response.body().close();
                    if (mFileDownloadListener != null) {
                        mFileDownloadListener.onDownloadFailed(lectureId, resId, resName, filefullPath);
                    }
                    return;
                }
                try {
                    is = response.body().byteStream();

                    File l_file = new File(filefullPath);
                    os = new FileOutputStream(l_file);

                    while (true) {
                        int read = is.read(l_buf);
                        if (read == -1) {
                            break;
                        } else {
                            l_now = System.currentTimeMillis();
                            os.write(l_buf, 0, read);

                            l_total += read;

                            // Reports at most once per 1000 ms and never sends a final 100%; e.g.
                            // 300000 of 1200000 bytes gives 300000 * 1.0 / 1200000 * 100 = 25.
                            if (l_now - l_lastTotal >= 1000) {
                                if (mFileDownloadListener != null) {
                                    int f = 0;
                                    if (l_total_size > 0) {
                                        f = (int) (l_total * 1.0 / l_total_size * 100);
                                    }
                                    mFileDownloadListener.onDownloadProgress(f);
                                }
                                l_lastTotal = l_now;

                            }
                        }
                    }
                    // The stream is flushed before the success callback, but the file is only
                    // closed in finally, after onDownloadSuccess has already run.
                    os.flush();

                    if (mFileDownloadListener != null) {
                        mFileDownloadListener.onDownloadSuccess(lectureId, resId, resName);
                    }
                } catch (IOException e) {
                    // Covers a missing parent folder, a failed write or a dropped connection while
                    // reading; a partly written file stays on disk.
                    if (mFileDownloadListener != null) {
                        mFileDownloadListener.onDownloadFailed(lectureId, resId, resName, filefullPath);
                    }
                } finally {
                    // Each stream is closed in its own try, so an error closing one still lets the
                    // other close.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {}
                    }

                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException ignored) {}
                    }
                }
            }
        });
    }

    /**
     * Static shortcut to the singleton's start(); the parameter named response is the listener
     * passed through.
     */
    public static void downloadAsyn(String url, String filefullPath, int lectureId,
                                    int resId, String resName, FileDownloadListener response) {
        getInstance().start(url, filefullPath,  lectureId, resId, resName, response);
    }


    /**
     * Unlike the listener in DownloadTaskEx, success here carries no path or URL and there is no
     * byte-count progress.
     */
    public interface FileDownloadListener {
        void onDownloadProgress(int progress);
        void onDownloadSuccess(int lectureId, int resId, String resName);
        void onDownloadFailed(int lectureId, int resId, String resName, String fullPath);
    }
}
