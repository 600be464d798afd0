package com.zalmeren.gClass.myokhttp.response;

/**
 * Header for all other handlers to implement
 *
 */

public interface IResponseHandler {
    /**
     * Reports bytes received so far against the total; every handler must implement it.
     */
    void onProgress(long currentBytes, long totalBytes);

    void onFailure(int statusCode, String error_msg);
}
