package com.mirazo.calender.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 农历辅助工具: converts a Gregorian date to its Chinese lunar date for the lunar years 1900 to
 * 2100, from the usual table of month lengths and leap months per lunar year.
 */
public class LunarCalendar {
    /**
     * Leap month (1..12) of the lunar year of the date last given to getLunarDate, 0 when that
     * lunar year has none. CalendarAdapter shows it when it is not 0.
     */
    public int lunarFestival = 0;

    private static final String[] monthNames = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] dayNames = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] gan = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] zhi = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] animals = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};

    // 公历节日 "MMdd 名称"
    private static final String[] solarHoliday = {"0101 元旦", "0214 情人节", "0308 妇女节", "0312 植树节",
            "0501 劳动节", "0504 青年节", "0601 儿童节", "0701 建党节", "0801 建军节", "0910 教师节",
            "1001 国庆节", "1225 圣诞节"};
    // 农历节日 "MMdd 名称"; 除夕 is the last day of the twelfth month and is found separately
    private static final String[] lunarHoliday = {"0101 春节", "0115 元宵", "0505 端午", "0707 七夕",
            "0715 中元", "0815 中秋", "0909 重阳", "1208 腊八", "1223 小年"};

    /**
     * One entry per lunar year from 1900: bits 15..4 (0x8000 for month 1 down to 0x10 for month
     * 12) are set for 30-day months, bits 3..0 give the leap month (0 = none) and bit 16 marks a
     * 30-day leap month.
     */
    private static final int[] lunarInfo = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
            0x0d520}; // 2100

    private int year;
    private int month;
    private int day;
    private boolean leap;

    // ====== 农历 y 年的总天数
    private static int yearDays(int y) {
        // 348 is twelve 29-day months. Each set month bit adds one day for a 30-day month.
        int sum = 348;
        // i steps 0x8000, 0x4000, … 0x10: twelve bits, one per month. The leap month is added by
        // leapDays.
        for (int i = 0x8000; i > 0x8; i >>= 1) {
            if ((lunarInfo[y - 1900] & i) != 0) sum += 1;
        }
        return sum + leapDays(y);
    }

    // ====== 农历 y 年闰月的天数
    private static int leapDays(int y) {
        if (leapMonth(y) != 0) {
            // Bit 16 only counts when the year has a leap month.
            return (lunarInfo[y - 1900] & 0x10000) != 0 ? 30 : 29;
        }
        return 0;
    }

    // ====== 农历 y 年闰哪个月 1-12, 没闰传回 0
    private static int leapMonth(int y) {
        // Low four bits. y must lie in 1900..2100, or the index is out of range.
        return lunarInfo[y - 1900] & 0xf;
    }

    // ====== 农历 y 年 m 月的总天数
    private static int monthDays(int y, int m) {
        // Month 1 reads 0x8000 and month 12 reads 0x10.
        return (lunarInfo[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    /**
     * Sets year, month, day and leap for the Gregorian date; false when it lies outside the table.
     */
    private boolean toLunar(Calendar solar) {
        // Both dates are midnight UTC, so their difference is a whole number of days, whatever
        // daylight saving the local zone has.
        Calendar base = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        base.clear();
        base.set(1900, Calendar.JANUARY, 31); // 农历 1900 年正月初一
        Calendar date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        date.clear();
        // Only the year, month and day of solar are used; its time and zone are dropped.
        date.set(solar.get(Calendar.YEAR), solar.get(Calendar.MONTH), solar.get(Calendar.DAY_OF_MONTH));
        // Days since 1900-01-31, the first day of lunar 1900. For example, 1900-02-01 gives 1.
        int offset = (int) ((date.getTimeInMillis() - base.getTimeInMillis()) / 86400000L);
        // Dates before 1900-01-31 lie outside the table.
        if (offset < 0) return false;

        int y = 1900;
        // Subtracts whole lunar years until the remaining offset falls inside year y.
        for (; y <= 2100 && offset >= yearDays(y); y++) {
            offset -= yearDays(y);
        }
        // Past the end of lunar 2100.
        if (y > 2100) return false;

        int leapM = leapMonth(y);
        boolean isLeap = false;
        int m = 1;
        // Always ends, because offset is below yearDays(y), the sum of that year's month lengths.
        while (true) {
            int days = isLeap ? leapDays(y) : monthDays(y, m);
            if (offset < days) break;
            offset -= days;
            // the leap month follows the month of the same number
            if (!isLeap && m == leapM) {
                isLeap = true;
            } else {
                isLeap = false;
                m++;
            }
        }
        year = y;
        month = m;
        // offset counts from 0 within the month.
        day = offset + 1;
        leap = isLeap;
        // Set even when it is 0, so it always belongs to the last date converted.
        lunarFestival = leapM;
        return true;
    }

    private static String getChinaDayString(int day) {
        // Round days need their own text, because day % 10 - 1 would be -1 for them.
        if (day == 10) return "初十";
        if (day == 20) return "二十";
        if (day == 30) return "三十";
        String[] tens = {"初", "十", "廿"};
        // For example, 11 gives "十一", 21 gives "廿一" and 5 gives "初五".
        return tens[day / 10] + dayNames[day % 10 - 1];
    }

    /**
     * Lunar text for one Gregorian day: the month name ("正月", "闰二月") on the first day of a
     * lunar month, otherwise the day ("初二" … "三十"). Unless isday is set, a festival's name is
     * given instead on festival days. The month may be 0 or 13 (the padding days of the grid):
     * they are read as December of the year before and January of the year after.
     */
    public String getLunarDate(int y, int m, int d, boolean isday) {
        // GregorianCalendar is lenient: month index -1 rolls to December of y - 1, and 12 rolls to
        // January of y + 1.
        Calendar solar = new GregorianCalendar(y, m - 1, d);
        if (!toLunar(solar)) return "";
        if (!isday) {
            // The keys come from the normalized calendar, not from m and d, so padding days still
            // match their holidays.
            String solarKey = String.format("%02d%02d", solar.get(Calendar.MONTH) + 1, solar.get(Calendar.DAY_OF_MONTH));
            String lunarKey = String.format("%02d%02d", month, day);
            // Leap months carry no lunar festival and no 除夕.
            if (!leap) {
                // 除夕 falls on day 29 or 30, so it is found from the month's length rather than a
                // fixed key.
                if (month == 12 && day == monthDays(year, 12)) return "除夕";
                for (String holiday : lunarHoliday) {
                    // substring(5) drops the "MMdd " prefix.
                    if (holiday.startsWith(lunarKey)) return holiday.substring(5);
                }
            }
            // Checked after the lunar festivals, so a lunar festival wins when both fall on one
            // day.
            for (String holiday : solarHoliday) {
                if (holiday.startsWith(solarKey)) return holiday.substring(5);
            }
        }
        // Day 1 shows the month name unless a festival was returned above.
        if (day == 1) {
            return (leap ? "闰" : "") + monthNames[month - 1] + "月";
        }
        return getChinaDayString(day);
    }

    /**
     * 干支 of a year, counted from 1864 = 甲子; e.g. 2024 gives "甲辰".
     */
    public String getGanzhi(int year) {
        // The extra + 60 keeps years before 1864 from going negative. For 2024: 160 % 60 = 40,
        // giving gan[0] and zhi[4].
        int num = ((year - 1864) % 60 + 60) % 60;
        return gan[num % 10] + zhi[num % 12];
    }

    /**
     * 生肖 of a year; e.g. 2024 gives "龙".
     */
    public String getZodiac(int year) {
        // For 2024: 2020 % 12 = 4, which is "龙". The + 12 handles years below 4.
        return animals[((year - 4) % 12 + 12) % 12];
    }
}
