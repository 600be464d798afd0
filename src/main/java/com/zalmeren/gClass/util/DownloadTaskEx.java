/*
 * Downloads one URL to a local file asynchronously with OkHttp and reports progress and the
 * outcome to a listener. A task is built with the URL, the target path and optional ids, then
 * start() enqueues the request. The response callback streams the body into the file in 2048-byte
 * chunks, sends progress at most about once a second, and ends with a single success or failure
 * call. All tasks share one static client, so cancelAll() stops every pending and running download
 * made by this class. Listener methods run on OkHttp's worker thread, not the main thread.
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

public class DownloadTaskEx {
    private static final int STATUS_CODE_OK = 200;
    private static final int STATUS_CODE_NOT_FOUND = 404;

    /**
     * Shared by every instance; its dispatcher is what cancelAll() clears.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();
    private Call okHttpCall = null;
    public int liveId = 0;
    public int resId = 0;
    public String resName = "";

    private String fileDownloadUrl, fileDir;
    private FileDownloadListener mFileDownloadListener;
    /**
     * When true, progress is sent as a whole percent through onDownloadProgress(int); when false,
     * as a byte count together with the ids. Only the two shorter constructors set it to true.
     */
    private boolean reportDownloadPercent = false;
    /**
     * Set inside onResponse and read in its finally block to choose between the success and
     * failure callbacks; it is only written while a listener is set, which matches the only place
     * it is read.
     */
    private boolean mIsDownloadSuccess = false;

    /**
     * Without a listener the file is still written, but no progress or result is reported.
     */
    public DownloadTaskEx(String fileDownloadUrl, String filefullPath) {
        this.fileDownloadUrl = fileDownloadUrl;
        this.fileDir = filefullPath;
        this.reportDownloadPercent = true;
    }

    public DownloadTaskEx(String fileDownloadUrl, String filefullPath, FileDownloadListener fileDownloadListener) {
        this.fileDownloadUrl = fileDownloadUrl;
        this.fileDir = filefullPath;
        this.mFileDownloadListener = fileDownloadListener;
        this.reportDownloadPercent = true;
    }

    /**
     * Leaves reportDownloadPercent false, so progress goes to the byte-count overload carrying
     * these ids.
     */
    public DownloadTaskEx(String fileDownloadUrl, String filefullPath, int liveId, int resId, String resName, FileDownloadListener downloadListener) {
        this.fileDownloadUrl = fileDownloadUrl;
        this.fileDir = filefullPath;
        this.liveId = liveId;
        this.resId = resId;
        this.resName = resName;
        this.mFileDownloadListener = downloadListener;
    }

    public void start() {

        // Asking for the identity encoding requests an uncompressed body, so the length the server
        // sends counts the same bytes that end up in the file.
        Request request = new Request.Builder().url(fileDownloadUrl).
                addHeader("Accept-Encoding", "identity").
                build();

        okHttpCall = okHttpClient.newCall(request);
        okHttpCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Reached for connection errors and for calls cancelled through cancelAll(); no
                // file is opened on this path.
                Log.e("...........onFailure........", fileDownloadUrl);
                if (mFileDownloadListener != null) {
                    mFileDownloadListener.onDownloadFailed(liveId, resId, resName, fileDir);
                    mIsDownloadSuccess = false;
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte l_buf[] = new byte[2048];
                FileOutputStream os = null;

                long l_total = 0;
                // contentLength() is -1 when the server sends no length, which keeps percent
                // progress at 0 for the whole download.
                long l_total_size = response.body().contentLength();

                // Time of the last progress report; starting it at now means the first report
                // comes only after a full second of reading.
                long l_lastTotal = System.currentTimeMillis();
                long l_now;

                try {
                    // Only status 200 is written to disk; any other code, including other 2xx
                    // codes, ends in onDownloadFailed from the finally block.
                    if (response.code() == STATUS_CODE_OK) {
                        is = response.body().byteStream();

                        File l_file = new File(fileDir);
                        // Creates or truncates the target file; a missing parent folder throws
                        // here and is reported as a failure.
                        os = new FileOutputStream(l_file);

                        while (true) {
                            int read = is.read(l_buf);
                            if (read == -1) {
                                break;
                            } else {
                                l_now = System.currentTimeMillis();
                                os.write(l_buf, 0, read);

                                l_total += read;

                                // Reports at most once per 1000 ms, so a download that finishes
                                // within a second sends none. For example, 512000 of 2048000 bytes
                                // gives 512000 * 1.0 / 2048000 * 100 = 25. No 100% report follows
                                // the last chunk.
                                if (l_now - l_lastTotal >= 1000) {
                                    if (mFileDownloadListener != null) {
                                        if (reportDownloadPercent) {
                                            int f = 0;
                                            if (l_total_size > 0) {
                                                f = (int) (l_total * 1.0 / l_total_size * 100);
                                            }
                                            mFileDownloadListener.onDownloadProgress(f);
                                        } else {
                                            mFileDownloadListener.onDownloadProgress(liveId, resId, resName, l_total);
                                        }
                                    }
                                    l_lastTotal = l_now;

                                }
                            }
                        }
                        if (mFileDownloadListener != null) {
                            mIsDownloadSuccess = true;
                        }
                    } else {
                        // Releases the connection, since the body is never read on this path.
                        response.close();
                        if (mFileDownloadListener != null) {
                            mIsDownloadSuccess = false;
                        }
                    }
                } catch (IOException e) {
                    if (mFileDownloadListener != null) {
                        mIsDownloadSuccess = false;
                        Log.e("xxxx", "onDownloadFailed...."+e.getMessage());
                    }
                } finally {
                    // Both streams are closed before the result callback, so on success the
                    // listener gets a closed file; a partly written file is left on disk when the
                    // download fails.
                    try {
                        if (os != null) {
                            os.close();
                        }

                        if (is != null) {
                            is.close();
                        }

                    } catch (IOException ignored) {}

                    if (mFileDownloadListener != null) {
                        if (mIsDownloadSuccess) {
                            mFileDownloadListener.onDownloadSuccess(liveId, resId, resName, fileDir, fileDownloadUrl);
                        } else {
                            mFileDownloadListener.onDownloadFailed(liveId, resId, resName, fileDir);
                        }
                    }
                }
            }
        });
    }

    /**
     * Cancels every queued and running call on the shared client, across all instances; each
     * cancelled call then reports onDownloadFailed through onFailure or the IOException path.
     */
    public static void cancelAll() {
        if (okHttpClient != null) {
            okHttpClient.dispatcher().cancelAll();
        }
    }


    /**
     * Both progress overloads must be implemented even though a given task calls only one, chosen
     * by reportDownloadPercent.
     */
    public interface FileDownloadListener {
        void onDownloadProgress(int progress);
        void onDownloadProgress(int liveId, int resId, String resName, long downloadSize);
        void onDownloadSuccess(int liveId, int resId, String resName, String fullPath, String downUrl);
        void onDownloadFailed(int liveId, int resId, String resName, String fullPath);
    }
}
