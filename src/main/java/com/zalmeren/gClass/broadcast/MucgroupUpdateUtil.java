/*
 * Sends and listens for a single app-wide broadcast asking screens to refresh their data. A
 * receiver registered with getUpdateActionFilter() is triggered by every broadcastUpdateUi call
 * made with any Context.
 */
package com.zalmeren.gClass.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 此广播通知有数据更新,请求刷新数据
 */
public class MucgroupUpdateUtil {

	public static final String ACTION_UPDATE = "com.zalmeren.gClass.action.muc_group.update";

	public static IntentFilter getUpdateActionFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_UPDATE);
		return filter;
	}

	public static void broadcastUpdateUi(Context context) {
		Intent intent = new Intent(ACTION_UPDATE);
		context.sendBroadcast(intent);
	}

}
