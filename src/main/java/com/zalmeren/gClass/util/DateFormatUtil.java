/*
 * Turns millisecond timestamps into display strings through one helper that builds a fresh
 * SimpleDateFormat per call, in the default time zone and locale. It also parses the LIVING
 * pattern back to milliseconds. No formatter is shared between calls.
 */
package com.zalmeren.gClass.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats lecture times (milliseconds) for display.
 */
public class DateFormatUtil {
    /**
     * Shared by getLivingStartTime and getSimpleTime, so what one writes the other reads.
     */
    private static final String LIVING = "yyyy-MM-dd HH:mm";

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    public static String getLivingStartTime(long time) {
        return format(LIVING, time);
    }

    public static String getNoticeStartTime(long time) {
        return format("MM月dd日 HH:mm", time) + " 开始";
    }

    public static String getFormatDateYMD(long time) {
        return format("yyyy-MM-dd", time);
    }

    public static String getCheckTime(long time) {
        return format("yyyy年MM月dd日 HH:mm", time);
    }

    /**
     * Reads back a time written by getLivingStartTime; a plain number is taken as milliseconds.
     */
    public static long getSimpleTime(String time) {
        try {
            // A string that fits neither the pattern nor a long makes parseLong throw
            // NumberFormatException; "5000" fails the pattern and returns 5000.
            return new SimpleDateFormat(LIVING).parse(time).getTime();
        } catch (ParseException e) {
            return Long.parseLong(time);
        }
    }
}
