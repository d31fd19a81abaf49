package com.garrevex.icsterm.tools.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time labels: call/talk durations, the call history date and file dates.
 */
public class TimeUtils {

    /** Seconds as "mm:ss", or "HH:mm:ss" from one hour on; 0 or less gives "00:00". */
    public static String secToTime(int time) {
        if (time <= 0) return "00:00";
        int hour = time / 3600, minute = time % 3600 / 60, second = time % 60;
        if (hour == 0) return unitFormat(minute) + ":" + unitFormat(second);
        return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
    }

    private static String unitFormat(int i) {
        return i < 10 ? "0" + i : "" + i;
    }

    /** The current local time, "yyyy-MM-dd HH:mm:ss". */
    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /** Seconds since the epoch (as text) to "yyyy-MM-dd HH:mm"; text that is no number gives "". */
    public static String times(String time) {
        try {
            long sec = Long.parseLong(time.trim());
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(sec * 1000L));
        } catch (Exception e) {
            return "";
        }
    }
}
