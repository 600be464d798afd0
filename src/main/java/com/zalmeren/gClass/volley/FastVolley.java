package com.zalmeren.gClass.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's Volley queue: requests are tagged with their owner, so that an owner cancels its own.
 */
public class FastVolley {
    private static final int SHORT_TIMEOUT_MS = 5000;
    private final RequestQueue mQueue;

    public FastVolley(Context context) {
        mQueue = Volley.newRequestQueue(context);
    }

    /** A request that has a tag of its own keeps it. */
    public void addDefaultRequest(Object tag, Request<?> request) {
        if (request.getTag() == null) {
            request.setTag(tag);
        }
        mQueue.add(request);
    }

    /**
     * A request that gives up after a short timeout and no retry, e.g. the config at the start.
     */
    public void addShortRequest(Object tag, Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(SHORT_TIMEOUT_MS, 0, 1f));
        addDefaultRequest(tag, request);
    }

    public void cancelAll(Object tag) {
        mQueue.cancelAll(tag);
    }
}
