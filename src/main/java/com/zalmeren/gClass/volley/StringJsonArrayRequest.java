/*
 * Volley sends getParams as the POST form and calls parseNetworkResponse on a worker thread. That
 * method fills an ArrayResult from the envelope and its data array, and deliverResponse hands the
 * result to the listener.
 */
package com.zalmeren.gClass.volley;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * POSTs its params as a form and parses the server's envelope, whose "data" is a list of clazz.
 */
public class StringJsonArrayRequest<T> extends Request<ArrayResult<T>> {
	private final Listener<T> mListener;
	private final Class<T> mClazz;
	private final Map<String, String> mParams;

	public StringJsonArrayRequest(String url, Response.ErrorListener errorListener, Listener<T> listener,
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
	protected Response<ArrayResult<T>> parseNetworkResponse(NetworkResponse response) {
		try {
			ArrayResult<T> result = new ArrayResult<T>();
			// A missing "data" leaves the list null rather than empty; the result code still needs
			// checking, e.g. with Result.defaultParser.
			JSONArray data = Result.parseEnvelope(response, result).getJSONArray("data");
			if (data != null) {
				result.setData(data.toJavaList(mClazz));
			}
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(ArrayResult<T> response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	public interface Listener<T> {
		void onResponse(ArrayResult<T> result);
	}
}
