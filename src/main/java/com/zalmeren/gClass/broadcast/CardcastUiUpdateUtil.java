/*
 * Pairs a sender with a matching filter for one custom broadcast action, so receivers registered
 * with getUpdateActionFilter get each intent that broadcastUpdateUi sends.
 */
package com.zalmeren.gClass.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 此广播通知好友/名片数据有变化,请求刷新名片界面
 */
public class CardcastUiUpdateUtil {

	public static final String ACTION_UPDATE_UI = "com.zalmeren.gClass.action.cardcast.update_ui";

	public static IntentFilter getUpdateActionFilter() {
		// Builds a new filter on each call, so each receiver registration gets its own instance.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_UPDATE_UI);
		return filter;
	}

	public static void broadcastUpdateUi(Context context) {
		context.sendBroadcast(new Intent(ACTION_UPDATE_UI));
	}

}
