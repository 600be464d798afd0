/*
 * Follows the same flow as the list request, but converts the envelope's data into a single object
 * of clazz before the listener gets it.
 */
package com.zalmeren.gClass.volley;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * POSTs its params as a form and parses the server's envelope, whose "data" is one object of clazz.
 */
public class StringJsonObjectRequest<T> extends Request<ObjectResult<T>> {
	private final Listener<T> mListener;
	private final Class<T> mClazz;
	private final Map<String, String> mParams;

	public StringJsonObjectRequest(String url, Response.ErrorListener errorListener, Listener<T> listener,
			Class<T> clazz, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mClazz = clazz;
		mParams = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}

	@Override
	protected Response<ObjectResult<T>> parseNetworkResponse(NetworkResponse response) {
		try {
			ObjectResult<T> result = new ObjectResult<T>();
			JSONObject object = Result.parseEnvelope(response, result);
			// A null clazz or Void.class asks for the envelope alone, as does a missing or null
			// "data"; in each case getData returns null.
			if (mClazz != null && mClazz != Void.class && object.get("data") != null) {
				result.setData(object.getObject("data", mClazz));
			}
			// The response's cache headers are parsed so that Volley's cache can store the answer
			// as the server allows.
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Any read or conversion failure goes to the error listener as a ParseError instead of
			// reaching the listener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(ObjectResult<T> response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	public interface Listener<T> {
		void onResponse(ObjectResult<T> result);
	}
}
