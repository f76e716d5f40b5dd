/*
 * Gregorian helpers used to lay out a month grid: a leap-year test, month lengths and the weekday
 * of the month's first day. The two fields keep the last result of their methods between calls.
 */
package com.mirazo.calender.util;

import java.util.Calendar;

public class SpecialCalendar {
    /**
     * 判断是否是闰年
     *
     * @param year 年
     */
    public boolean isLeapYear(int year) {
        // For example, 1900 is not a leap year (divisible by 100 but not 400), 2000 is, and 2024
        // is.
        if ((year % 100 == 0 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0)) { // 判断是否是闰年
            return true;
        } else {
            return false;
        }
    }

    /**
     * These keep the previous result. For a month outside 1 to 12, no case matches and
     * getDaysInMonth returns the last stored monthDays.
     */
    private int monthDays = 0;
    private int firstWeekday = 0;

    /***
     * 某月的天数
     *
     * @param leapYear
     *            是否为闰年
     * @param month
     *            某月
     */
    public int getDaysInMonth(boolean leapYear, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                monthDays = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                monthDays = 30;
                break;
            case 2:
                if (leapYear)
                    monthDays = 29;
                else
                    monthDays = 28;
                break;
        }
        return monthDays;
    }

    /**
     * 某月第一天为星期几
     */
    public int getFirstWeekday(int year, int month) {
        // Calendar months start at 0, hence month - 1. Calendar counts Sunday as 1, so subtracting
        // 1 gives 0 for Sunday up to 6 for Saturday.
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, 1);
        firstWeekday = c.get(Calendar.DAY_OF_WEEK) - 1;
        return firstWeekday;
    }
}
