/*
 * Keeps the logged-in user's token, expiry, ids and phone numbers in a CommonSp store named
 * login_user_info through one lazily created shared instance. Each getter reads through getValue
 * with the caller's default, and clearUserInfo resets the session fields.
 */
package com.zalmeren.gClass.sp;

import android.content.Context;

public class UserSp extends CommonSp {

	private static UserSp instance;
	private static final String SP_NAME = "login_user_info";
	// 保存的键
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_TELEPHONE = "telephone";
	private static final String KEY_WX_OPENID = "wx_openid";
	private static final String KEY_WX_UNIONID = "wx_unionid";
	private static final String KEY_UPDATE = "update";
	private static final String KEY_BIND_JUMP_TEL = "bind_jump_tel";

	public static final UserSp getInstance(Context context) {
		if (instance == null) {
			// Locks on UserSp.class; the inner null check keeps two racing first callers from
			// creating two instances.
			synchronized (UserSp.class) {
				if (instance == null) {
					instance = new UserSp(context);
				}
			}
		}
		return instance;
	}

	private UserSp(Context context) {
		super(context, SP_NAME);
	}

	public String getAccessToken(String def) {
		return getValue(KEY_ACCESS_TOKEN, def);
	}

	public void setAccessToken(String token) {
		setValue(KEY_ACCESS_TOKEN, token);
	}

	/**
	 * Expiry is kept as a long, so getter and setter must both use long for the same key.
	 */
	public long getExpiresIn(long def) {
		return getValue(KEY_EXPIRES_IN, def);
	}

	public void setExpiresIn(long expiresIn) {
		setValue(KEY_EXPIRES_IN, expiresIn);
	}

	public String getUserId(String def) {
		return getValue(KEY_USER_ID, def);
	}

	public void setUserId(String userId) {
		setValue(KEY_USER_ID, userId);
	}

	public String getTelephone(String def) {
		return getValue(KEY_TELEPHONE, def);
	}

	public void setTelephone(String telephone) {
		setValue(KEY_TELEPHONE, telephone);
	}

	public String getWxOpenid(String def) {
		return getValue(KEY_WX_OPENID, def);
	}

	public void setWxOpenid(String openId) {
		setValue(KEY_WX_OPENID, openId);
	}

	public String getWxUnionid(String def) {
		return getValue(KEY_WX_UNIONID, def);
	}

	public void setWxUnionid(String unionId) {
		setValue(KEY_WX_UNIONID, unionId);
	}

	public boolean isUpdate(boolean def) {
		return getValue(KEY_UPDATE, def);
	}

	public void setUpdate(boolean update) {
		setValue(KEY_UPDATE, update);
	}

	public String getBindJumpTel(String def) {
		return getValue(KEY_BIND_JUMP_TEL, def);
	}

	public void setBindJumpTel(String tel) {
		setValue(KEY_BIND_JUMP_TEL, tel);
	}

	/**
	 * Resets only telephone, access token and expiry, and sets the update flag to true; user id,
	 * wx openid and unionid and the bind-jump phone stay as they were. The token and phone are
	 * overwritten with an empty string and expiry with 0 rather than being removed.
	 */
	public void clearUserInfo() {
		setTelephone("");
		setAccessToken("");
		setExpiresIn(0L);
		setUpdate(true);
	}
}
