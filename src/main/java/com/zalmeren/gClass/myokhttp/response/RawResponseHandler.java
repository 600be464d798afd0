package com.zalmeren.gClass.myokhttp.response;

/**
 * A callback class for receiving text from an endpoint
 *
 */

public abstract class RawResponseHandler implements IResponseHandler {

    public abstract void onSuccess(int statusCode, String response);

    /**
     * Progress is ignored by default; override this to show it for text calls.
     */
    @Override
    public void onProgress(long currentBytes, long totalBytes) {

    }
}
