/*
 * Downloads one URL to a local file in the background with OkHttp and reports the outcome to an
 * optional listener. start() builds a fresh client and enqueues a single GET. The response
 * callback streams the body to the file in 2 KB chunks and reports percent progress at most about
 * once per second. It then signals success, while a non-200 status or an I/O error signals
 * failure. cancel() acts on the client that start() created, so it has no effect before start().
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

public class SimpleDownloader {
    private String fileDownloadUrl;

    /**
     * Holds the full path of the output file, not a directory: onResponse opens it directly with
     * new File and overwrites it.
     */
    private String fileDir;

    private SimpleDownloaderListener mFileDownloadListener;

    /**
     * Both this and okHttpCall stay null until start() runs; cancel() checks the client for that
     * reason.
     */
    private OkHttpClient okHttpClient = null;

    private Call okHttpCall = null;

    private static final int STATUS_CODE_OK = 200;

    /**
     * Gates the progress callback; both constructors set it to true.
     */
    private boolean reportDownloadPercent = false;

    /**
     * Without a listener the download still runs, but the only sign of the outcome is the error
     * log on failure.
     */
    public SimpleDownloader(String downloadUrl, String filefullPath) {
        fileDownloadUrl = downloadUrl;
        fileDir = filefullPath;
        reportDownloadPercent = true;
    }

    public SimpleDownloader(String downloadUrl, String filefullPath, SimpleDownloaderListener downloadListener) {
        fileDownloadUrl = downloadUrl;
        fileDir = filefullPath;
        mFileDownloadListener = downloadListener;
        reportDownloadPercent = true;
    }

    public void start() {
        okHttpClient = new OkHttpClient();

        // Asking for an identity encoding makes the server send the body uncompressed, and OkHttp
        // then adds no transparent gzip of its own, so contentLength and the summed byte counts
        // measure the same bytes.
        Request request = new Request.Builder().url(fileDownloadUrl).addHeader("Accept-Encoding", "identity").build();

        okHttpCall = okHttpClient.newCall(request);

        // Both callbacks run on an OkHttp worker thread, so listener methods are not called on the
        // thread that called start().
        okHttpCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("SimpleDownloader", fileDownloadUrl + "  download failed");
                if (mFileDownloadListener != null)
                    mFileDownloadListener.onDownloadFailed(fileDownloadUrl, fileDir);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                long newTimeMills = 0;
                long sum = 0;
                // contentLength is -1 when the server sends no length, which is why the percent
                // code below checks total > 0.
                long total = response.body().contentLength();
                long oldTimeMills = System.currentTimeMillis();
                long subTimeMills = 0;
                try {
                    if (response.code() == STATUS_CODE_OK) {
                        is = response.body().byteStream();
                        File downloadFile = new File(fileDir);
                        fos = new FileOutputStream(downloadFile);
                        // read returns -1 only at end of stream, and len may be smaller than the
                        // buffer, so only buf[0..len) is written and added to sum.
                        while ((len = is.read(buf)) != -1) {
                            newTimeMills = System.currentTimeMillis();
                            subTimeMills = newTimeMills - oldTimeMills;
                            fos.write(buf, 0, len);
                            sum += len;
                            // 每隔至少一秒回调一次进度
                            if (subTimeMills >= 1000 && mFileDownloadListener != null) {
                                if (reportDownloadPercent) {
                                    int fileReadPercent = 0;
                                    if (total > 0) {
                                        // Truncates toward zero, for example 512000 of 2048000
                                        // bytes gives 25; an unknown length reports 0 every time.
                                        fileReadPercent = (int) (sum * 1.0 / total * 100);
                                    }
                                    mFileDownloadListener.onDownloadProgress(fileDownloadUrl, fileReadPercent);
                                }
                                oldTimeMills = newTimeMills;
                            }
                        }

                        if (mFileDownloadListener != null)
                            mFileDownloadListener.onDownloadSuccess(fileDownloadUrl, fileDir);
                    } else {
                        // The body is never read on this path, so the response is closed here
                        // before failure is reported.
                        response.close();
                        if (mFileDownloadListener != null)
                            mFileDownloadListener.onDownloadFailed(fileDownloadUrl, fileDir);
                    }
                } catch (IOException e) {
                    if (mFileDownloadListener != null)
                        mFileDownloadListener.onDownloadFailed(fileDownloadUrl, fileDir);
                } finally {
                    // Runs on every path, including the failure ones, so the file handle and
                    // network stream are released; close errors are ignored.
                    try {
                        if (fos != null)
                            fos.close();
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    public void cancel() {
        if (okHttpClient != null) {
            // The client is private to this downloader, so cancelling all its calls stops only
            // this download; OkHttp then delivers the cancellation through onFailure, which
            // reports onDownloadFailed.
            okHttpClient.dispatcher().cancelAll();
        }
    }

    public interface SimpleDownloaderListener {
        void onDownloadSuccess(String downloadUrl, String filePath);

        void onDownloadProgress(String downloadUrl, int progress);

        void onDownloadFailed(String downloadUrl, String filePath);
    }
}
