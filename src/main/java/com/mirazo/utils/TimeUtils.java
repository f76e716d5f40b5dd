package com.mirazo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * @param date "yyyy-MM-dd"
     */
    public static boolean isToday(String date) {
        // This is a text comparison, so the argument must be zero-padded exactly as yyyy-MM-dd to
        // ever match.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()).equals(date);
    }

    /**
     * Calendar days from b to a (a − b): 0 for the same day, positive when a is later.
     */
    public static int getDaysBetween(Date a, Date b) {
        // Both ends are moved to local midnight first, so the time of day never affects the count.
        long diff = startOfDay(a) - startOfDay(b);
        // a day across a daylight-saving change is 23 or 25 hours long
        return (int) Math.round((double) diff / DAY_MILLIS);
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * @param limitTime "yyyy-MM-dd HH:mm:ss"
     * @return milliseconds from now until limitTime; 0 when the text is missing or unreadable
     */
    public static long toRemainMillis(String limitTime) {
        if (limitTime == null) {
            return 0;
        }
        try {
            Date limit = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(limitTime);
            // Negative once limitTime has passed; the text is read in the device's time zone.
            return limit.getTime() - System.currentTimeMillis();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * @return "mm:ss", e.g. 125 gives "02:05"
     */
    public static String formatSeconds(long seconds) {
        // There is no hours field: 3600 gives "60:00". Negative input is not clamped: -5 gives
        // "00:-5".
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
