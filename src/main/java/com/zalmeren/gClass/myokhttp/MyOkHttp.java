/*
 * Wraps one shared OkHttpClient for multipart POST uploads parsed with Gson and for streaming
 * downloads to a file. Both methods enqueue their call, so the network work runs on OkHttp's
 * threads. Every handler callback (progress, success, failure, finish) is posted through mHandler
 * to the main looper. An upload counts bytes as the request body writes them, and a download
 * counts bytes as it reads them from the response.
 */
package com.zalmeren.gClass.myokhttp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zalmeren.gClass.myokhttp.response.DownloadResponseHandler;
import com.zalmeren.gClass.myokhttp.response.GsonResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Multipart uploads and file downloads on OkHttp; every callback runs on the main thread.
 */
public class MyOkHttp {
    private static MyOkHttp instance;
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Bound to the main Looper, so handlers may touch views from any callback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Lazily created under the class lock; all callers share one client and its connection pool.
     */
    public static synchronized MyOkHttp get() {
        if (instance == null) {
            instance = new MyOkHttp();
        }
        return instance;
    }

    /**
     * Posts params and files (form name -> file) as one multipart form; the answer is parsed into the handler's type.
     */
    public void upload(Object tag, String url, Map<String, String> params, Map<String, File> files,
                       final GsonResponseHandler handler) {
        // Form fields are added in the map's iteration order, ahead of the file parts.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                // Each file part uses the map key as the form field name and the file's own name
                // as its filename.
                builder.addFormDataPart(entry.getKey(), entry.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), entry.getValue()));
            }
        }
        final RequestBody body = builder.build();
        // Type and length come straight from the built multipart body; only writeTo is changed, to
        // count bytes.
        RequestBody counting = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // The total is the full multipart length, boundaries and text fields included, so
                // progress covers those bytes as well as the file's.
                final long total = contentLength();
                BufferedSink counted = Okio.buffer(new ForwardingSink(sink) {
                    long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        // Counting happens only after the bytes have been handed on to the real
                        // sink.
                        super.write(source, byteCount);
                        written += byteCount;
                        // The value is copied into a final local because written keeps growing
                        // before the posted Runnable runs; after writes of 8192 and 4096 bytes,
                        // the two posts carry 8192 and then 12288.
                        final long current = written;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(current, total);
                            }
                        });
                    }
                });
                body.writeTo(counted);
                // counted is a buffer over the forwarding sink, so without this flush its last
                // bytes would never reach the request and never be counted.
                counted.flush();
            }
        };
        Request request = new Request.Builder().url(url).tag(tag).post(counting).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No HTTP response exists here, so the status code passed on is 0.
                postFailure(handler, 0, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                // string() reads the whole body and closes it; it runs before the success check so
                // an error body can be passed on as the message.
                String text = response.body().string();
                if (!response.isSuccessful()) {
                    postFailure(handler, code, text);
                    return;
                }
                try {
                    // getType gives the subclass's T; a Gson parse error is a RuntimeException and
                    // becomes a failure carrying the HTTP code.
                    final Object result = new Gson().fromJson(text, handler.getType());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onSuccess(code, result);
                        }
                    });
                } catch (RuntimeException e) {
                    postFailure(handler, code, e.toString());
                }
            }
        });
    }

    private void postFailure(final GsonResponseHandler handler, final int code, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onFailure(code, message);
            }
        });
    }

    /**
     * Saves url to dir/fileName, telling the handler the progress and then the file or the error.
     */
    public void download(String url, String dir, final String fileName, final DownloadResponseHandler handler) {
        // The target is dir/fileName; an existing file there is overwritten by the stream below.
        final File file = new File(dir, fileName);
        mClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postDownloadFailure(handler, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    postDownloadFailure(handler, "HTTP " + response.code());
                    response.close();
                    return;
                }
                // OkHttp returns -1 when the server sends no length, and progress then reports a
                // total of -1.
                final long total = response.body().contentLength();
                long current = 0;
                byte[] buffer = new byte[8192];
                // Creates any missing directories before the output stream opens the file.
                file.getParentFile().mkdirs();
                // try-with-resources closes both the body stream and the file on success or error.
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        current += read;
                        // Copied for the same reason as in upload: current changes again before
                        // the post runs.
                        final long progress = current;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(progress, total);
                            }
                        });
                    }
                } catch (IOException e) {
                    // The error is reported and the return skips onFinish.
                    postDownloadFailure(handler, e.toString());
                    return;
                }
                // Posted only after both streams are closed, so the file is complete when onFinish
                // sees it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onFinish(file);
                    }
                });
            }
        });
    }

    private void postDownloadFailure(final DownloadResponseHandler handler, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onFailure(message);
            }
        });
    }
}
