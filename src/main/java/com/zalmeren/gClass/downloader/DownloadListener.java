/*
 * Callbacks for an image download, keyed by its URI and target view; onComplete also passes the
 * image path.
 */
package com.zalmeren.gClass.downloader;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public interface DownloadListener {
    public void onStarted(String imageUri, View view);
    public void onFailed(String imageUri, FailReason failReason, View view);
    public void onComplete(String imageUri, String imgPath, View view );
    public void onCancelled(String imageUri, View view);
}
