/*
 * Compares and formats millisecond timestamps using the default time zone and locale.
 */
package com.aliyun.alink.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    public static boolean isSameDay(long time1, long time2) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time1);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time2);
        // Both year and day-of-year must match in the default zone, so 23:59 and 00:01 on the next
        // day are different days.
        return (calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) && (calendar.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR));
    }

    public static String format(String format, long time) {
        // A new formatter is built on each call, so there is no shared instance between callers.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date(time));
    }

    /**
     * @param time millis
     * @return yyyy-MM-dd
     */
    public static String formatDay(long time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * @param time millis
     * @return HH:mm
     */
    public static String formatTime(long time) {
        return format("HH:mm", time);
    }
}
