/*
 * Builds relative avatar paths bucketed by uid % 10000, e.g. uid 123456 gives
 * avatar/o/3456/123456.jpg.
 */
package com.zalmeren.gClass.util;

public class HeadImgUtil {
    public static String getOHeadUrl(int uid) {
        int n = uid % 10000;
        return "avatar/o/" + n + "/" + uid + ".jpg";
    }

    public static String getTHeadUrl(int uid) {
        int n = uid % 10000;
        return "avatar/t/" + n + "/" + uid + ".jpg";
    }
}
