/*
 * Shows short or long toasts from text or a string resource. Two methods show fixed Chinese
 * messages, for a failed network and for a failed data load, in the short duration.
 */
package com.zalmeren.gClass.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showLongPeriodToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showLongPeriodToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public static void showErrorNet(Context context) {
		showToast(context, "网络连接失败，请检查网络");
	}

	public static void showErrorData(Context context) {
		showToast(context, "数据加载失败，请稍后重试");
	}
}
