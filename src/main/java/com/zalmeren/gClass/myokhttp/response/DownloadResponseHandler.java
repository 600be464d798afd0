/*
 * Callback contract for a file download: byte progress, the finished file, or an error message.
 */
package com.zalmeren.gClass.myokhttp.response;

import java.io.File;

public abstract class DownloadResponseHandler {

    public abstract void onProgress(long currentBytes, long totalBytes);

    public abstract void onFinish(File downloadFile);

    public abstract void onFailure(String error_msg);
}
