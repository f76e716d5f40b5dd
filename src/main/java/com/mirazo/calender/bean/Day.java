/*
 * Holds one grid cell: its Gregorian day, month and year, its lunar text, whether it lies in the
 * selectable range, and which month it belongs to relative to the one shown. monthOffset takes one
 * of the three constants below; getView compares it only with CURRENT_MONTH.
 */
package com.mirazo.calender.bean;

public class Day {
    public static final int PREV_MONTH = -1;
    public static final int CURRENT_MONTH = 0;
    public static final int NEXT_MONTH = 1;

    private int day;
    /**
     * Has no accessor, so it is never read or written here.
     */
    private boolean highlighted;
    private String lunarDay;

    private int month;
    private int year;
    //判断是否在范围内
    private boolean inRange;
    //日历跨月
    private int monthOffset;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getLunarDay() {
        return lunarDay;
    }

    public void setLunarDay(String lunarDay) {
        this.lunarDay = lunarDay;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public boolean isInRange() {
        return inRange;
    }

    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    public int getMonthOffset() {
        return monthOffset;
    }

    public void setMonthOffset(int monthOffset) {
        this.monthOffset = monthOffset;
    }
}
