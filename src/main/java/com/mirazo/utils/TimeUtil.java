/*
 * Turns a timestamp into a short Chinese label relative to now, in finer detail the closer it is.
 */
package com.mirazo.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * @param time the moment to show, in milliseconds
     * @param now the moment it is shown relative to; null means the current time
     */
    public static String formatRelativeTime(long time, Date now) {
        long current = now == null ? System.currentTimeMillis() : now.getTime();
        long diff = current - time;
        // A future time has a negative diff, so it skips both minute cases and goes on to the day
        // comparison.
        if (diff >= 0 && diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff >= 0 && diff < 60 * 60 * 1000L) {
            // Integer division floors, so 59 min 59 s gives "59分钟前".
            return diff / (60 * 1000L) + "分钟前";
        }
        Date date = new Date(time);
        // Counts calendar days from the time's day to now's day. For example, at 00:30, 23:50
        // yesterday is only 40 minutes earlier, so "40分钟前" is returned before this step is
        // reached.
        int days = TimeUtils.getDaysBetween(new Date(current), date);
        if (days == 0) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        if (days == 1) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(current);
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.setTime(date);
        // Other dates in the current year, including future ones, omit the year; dates in any
        // other year show it in full.
        if (calendar.get(Calendar.YEAR) == currentYear) {
            return new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }
}
