/*
 * Checks LunarCalendar's labels against known dates: false lets festival names win, true drops
 * them so a month's first day shows its month name, leap months are named and flagged, and months
 * 0 and 13 roll into the neighbouring years.
 */
package com.mirazo.calender.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LunarCalendarTest {
    private final LunarCalendar lunar = new LunarCalendar();

    @Test
    public void newYearShowsMonthNameOrFestival() {
        // 2024-02-10 is 正月初一 of 甲辰, the dragon year
        assertEquals("正月", lunar.getLunarDate(2024, 2, 10, true));
        assertEquals("春节", lunar.getLunarDate(2024, 2, 10, false));
        // A day that is not a first day shows its lunar day number.
        assertEquals("初二", lunar.getLunarDate(2024, 2, 11, false));
        // The eve before the first day of the first month is named 除夕 even though it is not a
        // month start.
        assertEquals("除夕", lunar.getLunarDate(2024, 2, 9, false));
        assertEquals("甲辰", lunar.getGanzhi(2024));
        assertEquals("龙", lunar.getZodiac(2024));
    }

    @Test
    public void leapMonthIsNamedAndReported() {
        // 2023 has a leap second month: 2023-03-22 is 闰二月初一, 2023-04-19 is 闰二月廿九
        assertEquals("闰二月", lunar.getLunarDate(2023, 3, 22, false));
        // lunarFestival is left set by the last getLunarDate call; here it is 2 for the first day
        // of a leap month.
        assertEquals(2, lunar.lunarFestival);
        assertEquals("廿九", lunar.getLunarDate(2023, 4, 19, false));
        // The day after 闰二月廿九 starts the third month, so it shows the month's name.
        assertEquals("三月", lunar.getLunarDate(2023, 4, 20, false));
        lunar.getLunarDate(2024, 5, 1, true);
        // An ordinary day queried with true leaves the field at 0 again.
        assertEquals(0, lunar.lunarFestival);
    }

    @Test
    public void paddingMonthsZeroAndThirteenRollOver() {
        // month 0 of 2024 is December 2023 (2023-12-31 = 冬月十九); month 13 of 2024 is January 2025
        assertEquals("十九", lunar.getLunarDate(2024, 0, 31, false));
        // With false the solar festival of 2025-01-01 wins; with true the same day shows its lunar
        // day, 初二.
        assertEquals("元旦", lunar.getLunarDate(2024, 13, 1, false));
        assertEquals("初二", lunar.getLunarDate(2024, 13, 1, true));
    }
}
