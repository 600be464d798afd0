package com.zalmeren.gClass.util;

import android.content.Context;

public class StatusBarUtils {

    /** The status bar's height in pixels, or 0 where the system names none. */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
