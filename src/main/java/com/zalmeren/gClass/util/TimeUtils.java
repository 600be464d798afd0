package com.zalmeren.gClass.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Time formatting: times are in milliseconds, durations in seconds.
 */
public class TimeUtils {

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /** Now, in seconds. */
    public static int sk_time_current_time() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** A duration in seconds as mm:ss, or HH:mm:ss from an hour on. */
    public static String secToTime(int time) {
        if (time <= 0) {
            return "00:00";
        }
        int hour = time / 3600;
        int minute = time % 3600 / 60;
        int second = time % 60;
        return hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, second)
                : String.format("%02d:%02d", minute, second);
    }

    public static String f_long_2_str(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    public static String s_long_2_str(long time) {
        return format("yyyy-MM-dd", time);
    }

    public static String ff_long_2_str(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    public static String fff_long_2_str(long time) {
        return format("yyyy年MM月dd日 HH:mm", time);
    }

    public static String long_to_yMdHm_str(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    public static String getHourMin(long time) {
        return format("HH:mm", time);
    }

    /** How long ago a time was: 刚刚, n分钟前, n小时前, n天前, then the date. */
    public static String getElapsedTimeDesc(long time) {
        long seconds = (System.currentTimeMillis() - time) / 1000;
        if (seconds < 60) {
            return "刚刚";
        } else if (seconds < 3600) {
            return seconds / 60 + "分钟前";
        } else if (seconds < 86400) {
            return seconds / 3600 + "小时前";
        } else if (seconds < 30 * 86400L) {
            return seconds / 86400 + "天前";
        }
        return s_long_2_str(time);
    }

    /**
     * HH:mm:ss of a time in seconds in China's zone; callers pass a duration in seconds less
     * 28800000 (333 days and 8 h: the days fall out of HH:mm:ss, the 8 h cancel the zone), so this
     * shows the duration.
     */
    public String time_long_to_hms_str(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(time * 1000));
    }
}
