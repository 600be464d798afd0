/*
 * Keeps the province and city in the preferences file named "location", through one shared
 * instance whose getters and setters each read or write a single key via CommonSp.
 */
package com.zalmeren.gClass.sp;

import android.content.Context;

/**
 * The province and city of the last location fix, sent with comments as the place they were written.
 */
public class LocationSp extends CommonSp {
	private static LocationSp instance;
	private static final String SP_NAME = "location";
	private static final String KEY_PROVINCE_NAME = "province_name";
	private static final String KEY_CITY_NAME = "city_name";

	/**
	 * Double-checked locking builds one instance; only the first caller's context is used, and
	 * contexts passed later are ignored.
	 */
	public static final LocationSp getInstance(Context context) {
		if (instance == null) {
			synchronized (LocationSp.class) {
				if (instance == null) {
					instance = new LocationSp(context);
				}
			}
		}
		return instance;
	}

	private LocationSp(Context context) {
		super(context, SP_NAME);
	}

	public String getProvinceName(String def) {
		return getValue(KEY_PROVINCE_NAME, def);
	}

	public void setProvinceName(String provinceName) {
		setValue(KEY_PROVINCE_NAME, provinceName);
	}

	public String getCityName(String def) {
		return getValue(KEY_CITY_NAME, def);
	}

	public void setCityName(String cityName) {
		setValue(KEY_CITY_NAME, cityName);
	}
}
