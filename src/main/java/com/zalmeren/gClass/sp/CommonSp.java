/*
 * Holds one private SharedPreferences file named by the subclass. Typed setters and getters cover
 * string, int, long and boolean values, and each getter returns the given default when the key is
 * missing.
 */
package com.zalmeren.gClass.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The base of the app's preference files: one SharedPreferences file a subclass.
 */
public class CommonSp {
	private final SharedPreferences mSp;

	protected CommonSp(Context context, String spName) {
		// Uses the application context so that the instance does not hold on to an Activity.
		mSp = context.getApplicationContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

	protected void setValue(String key, String value) {
		// apply updates memory at once and writes to disk in the background, so a read right after
		// sees the new value.
		mSp.edit().putString(key, value).apply();
	}

	protected void setValue(String key, int value) {
		mSp.edit().putInt(key, value).apply();
	}

	protected void setValue(String key, long value) {
		mSp.edit().putLong(key, value).apply();
	}

	protected void setValue(String key, boolean value) {
		mSp.edit().putBoolean(key, value).apply();
	}

	protected String getValue(String key, String def) {
		return mSp.getString(key, def);
	}

	/**
	 * SharedPreferences throws ClassCastException when a key was stored with another type.
	 */
	protected int getValue(String key, int def) {
		return mSp.getInt(key, def);
	}

	protected long getValue(String key, long def) {
		return mSp.getLong(key, def);
	}

	protected boolean getValue(String key, boolean def) {
		return mSp.getBoolean(key, def);
	}
}
