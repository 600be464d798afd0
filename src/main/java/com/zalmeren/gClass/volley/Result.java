package com.zalmeren.gClass.volley;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalmeren.gClass.util.ToastUtil;

import java.io.UnsupportedEncodingException;

/**
 * The envelope of every server answer: resultCode (1 = success), resultMsg, data and dataEx.
 */
public class Result {
	public static final int CODE_SUCCESS = 1;

	private int resultCode;
	private String resultMsg;
	private String dataEx;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public String getDataEx() {
		return dataEx;
	}

	public void setDataEx(String dataEx) {
		this.dataEx = dataEx;
	}

	/**
	 * True when the server answered success; otherwise the server's message is shown when showToast is set.
	 */
	public static boolean defaultParser(Context ctx, Result result, boolean showToast) {
		if (result != null && result.getResultCode() == CODE_SUCCESS) {
			return true;
		}
		if (showToast) {
			if (result == null || TextUtils.isEmpty(result.getResultMsg())) {
				ToastUtil.showErrorData(ctx);
			} else {
				ToastUtil.showToast(ctx, result.getResultMsg());
			}
		}
		return false;
	}

	/**
	 * Reads the envelope's body into result and returns it as a JSON object, whose "data" the caller reads.
	 */
	static JSONObject parseEnvelope(NetworkResponse response, Result result) throws UnsupportedEncodingException {
		String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		JSONObject object = JSON.parseObject(json);
		result.setResultCode(object.getIntValue("resultCode"));
		result.setResultMsg(object.getString("resultMsg"));
		result.setDataEx(object.getString("dataEx"));
		return object;
	}
}
