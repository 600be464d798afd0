/*
 * Singleton CommonSp store named app_setting holding two int settings, message prompting and
 * resource download mode, each read with a caller-supplied default.
 */
package com.zalmeren.gClass.sp;

import android.content.Context;

public class SettingSp extends CommonSp {
	private static SettingSp instance;
	private static final String SP_NAME = "app_setting";
	// 保存的键
	private static final String KEY_MESSAGE_PROMPT = "message_prompt_setting";
	private static final String KEY_RES_DOWNLOAD = "res_download_seting";

	/**
	 * These constants are only conventions: the setters pass any int to setValue unchecked, and
	 * the two groups reuse 0 and 1 with different meanings.
	 */
	public static final int MESSAGE_AUTO_PROMPT = 1; // 自动提示
	public static final int MESSAGE_NO_PROMPT = 0; // 不提示

	public static final int RES_4G_DOWNLOADING = 0;
	public static final int RES_WIFI_DOWNLOADING = 1;

	public static final SettingSp getInstance(Context context) {
		if (instance == null) {
			synchronized (SettingSp.class) {
				if (instance == null) {
					instance = new SettingSp(context);
				}
			}
		}
		return instance;
	}

	private SettingSp(Context context) {
		super(context, SP_NAME);
	}

	public void setMessagePromptSetting(int msgType) {
		setValue(KEY_MESSAGE_PROMPT, msgType);
	}

	public int getMessagePromptSetting(int def) {
		return getValue(KEY_MESSAGE_PROMPT, def);
	}

	public void setResDownloadSetting(int downloadType) {
		setValue(KEY_RES_DOWNLOAD, downloadType);
	}

	public int getResDownloadSetting(int def) {
		return getValue(KEY_RES_DOWNLOAD, def);
	}
}
