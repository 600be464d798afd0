/*
 * Stores a long under a key in the app's default shared preferences.
 */
package com.zalmeren.gClass.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    public static void putLong(Context context, String key, long value) {
        // apply writes to disk in the background; the new value can be read at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }
}
