/*
 * Checks that TimeUtils.getDaysBetween counts calendar days, first date minus second, and ignores
 * the time of day.
 */
package com.mirazo.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class TimeUtilsTest {

    private static Date at(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
    }

    @Test
    public void daysBetweenCountsCalendarDaysAcrossMonthAndYearEnds() throws Exception {
        // a late hour today and an early hour tomorrow are one calendar day apart
        assertEquals(1, TimeUtils.getDaysBetween(at("2015-03-01 00:10"), at("2015-02-28 23:50")));
        // Swapping the arguments flips the sign, so the result is the first date minus the second.
        assertEquals(-1, TimeUtils.getDaysBetween(at("2015-02-28 23:50"), at("2015-03-01 00:10")));
        assertEquals(0, TimeUtils.getDaysBetween(at("2015-02-28 00:00"), at("2015-02-28 23:59")));
        // Nov 30 to Dec 31 is 31 days and Dec 31 to Jan 27 is 27, giving 58 across the year end.
        // The 22:00 and 08:00 hours do not change the count.
        assertEquals(58, TimeUtils.getDaysBetween(at("2016-01-27 08:00"), at("2015-11-30 22:00")));
    }
}
