/*
 * Converts dip to pixels.
 */
package com.zalmeren.gClass.util;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before truncation rounds: 3 dip at density 1.5 is 4.5, giving 5.
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
