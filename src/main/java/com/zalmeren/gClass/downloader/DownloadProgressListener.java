/*
 * Reports download progress for a URI and view as current out of total.
 */
package com.zalmeren.gClass.downloader;

import android.view.View;

public interface DownloadProgressListener {
    public void onProgressUpdate(String imageUri, View view, int current, int total);
}
