package com.zalmeren.gClass.myokhttp.response;

import org.json.JSONObject;

/**
 * A callback class that receives a Response encoded as JSON.
 *
 */

public abstract class JsonResponseHandler implements IResponseHandler {

    public abstract void onSuccess(int statusCode, JSONObject response);

    /**
     * Progress is ignored by default; override this to show it for JSON calls.
     */
    @Override
    public void onProgress(long currentBytes, long totalBytes) {

    }
}
