/*
 * Builds a six-week, 42-cell month grid and renders each cell through a view holder. The
 * constructor shifts the selected date by the jump offsets and calls updateMonth. updateMonth gets
 * the month's length, leap status and first weekday from SpecialCalendar, then calls fillDays.
 * fillDays writes each cell as a "day.lunar" string, then parses those strings into Day objects,
 * tagging each with its real year and month, its neighbour-month offset and whether isWithinRange
 * accepts it. getView reads those Day objects, hides or greys cells outside the month or range,
 * and highlights the selected date.
 */
package com.mirazo.calender.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.calender.bean.Day;
import com.mirazo.calender.util.LunarCalendar;
import com.mirazo.calender.util.SpecialCalendar;
import com.mirazo.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter extends BaseAdapter {
    private Context context;

    private boolean leapYear = false; // 是否为闰年
    private int daysInMonth = 0; // 某月的天数
    /**
     * Counts from Sunday as 0, so it is also the number of leading previous-month cells in the
     * grid.
     */
    private int firstDayOffset = 0; // 某月第一天为星期几
    private int daysInPrevMonth = 0; // 上一个月的总天数

    private String yearText = ""; // 当前年
    private String monthText = ""; // 当前月
    private String dayText = "";

    /**
     * Written by fillDays for each current-month cell; its second pass reads year and month back
     * to build date strings, and the getters expose all five.
     */
    private String year = "";
    private String month = "";
    private String ganzhi = "";
    private String lunarFestival = "";
    private String zodiac = "";

    /**
     * Always 42 entries after updateMonth, in grid order; getView and getDay index into it
     * directly.
     */
    private List<Day> days = new ArrayList<>();
    private SpecialCalendar specialCalendar = null; // 日历辅助工具对象
    private LunarCalendar lunarCalendar = null; // 农历辅助工具对象
    private Resources resources = null;
    //选中的日期
    private int selectedYear, selectedMonth, selectedDay;
    private ColorStateList textColor;
    private ColorStateList weekendTextColor;
    /**
     * The pattern matches the unpadded strings fillDays builds, such as "2024-3-5".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-M-d", Locale.getDefault());

    /**
     * jumpMonth and jumpYear are offsets from the selected date, which stays stored unchanged for
     * highlighting while the grid shows the shifted month.
     */
    public CalendarAdapter(Context context, Resources resources, int jumpMonth, int jumpYear,
                           int selectedYear, int selectedMonth, int selectedDay) {
        this.context = context;
        this.specialCalendar = new SpecialCalendar();
        this.lunarCalendar = new LunarCalendar();
        this.resources = resources;
        this.selectedYear = selectedYear;
        this.selectedMonth = selectedMonth;
        this.selectedDay = selectedDay;

        int stepYear = selectedYear + jumpYear;
        int stepMonth = selectedMonth + jumpMonth;

        // Normalises stepMonth to 1..12 and carries whole years into stepYear. Example:
        // selectedMonth 11, jumpMonth 2 gives stepMonth 13, which becomes month 1 of selectedYear
        // + jumpYear + 1.
        if (stepMonth > 0) {
            // A multiple of 12 maps to month 12 of the previous year; 24 gives December of
            // selectedYear + jumpYear + 1.
            if (stepMonth % 12 == 0) {
                stepYear += stepMonth / 12 - 1;
                stepMonth = 12;
            } else {
                stepYear += stepMonth / 12;
                stepMonth = stepMonth % 12;
            }
        } else {
            // Zero or negative totals borrow a year. Example: stepMonth 0 gives month 12 of
            // selectedYear + jumpYear - 1; stepMonth -1 gives month 11.
            stepYear += stepMonth / 12 - 1;
            stepMonth = stepMonth % 12 + 12;
        }

        this.yearText = String.valueOf(stepYear);
        this.monthText = String.valueOf(stepMonth);
        this.dayText = String.valueOf(selectedDay);
        // updateMonth reassigns yearText and monthText itself, so this only forwards stepYear and
        // stepMonth.
        updateMonth(Integer.parseInt(this.yearText), Integer.parseInt(this.monthText));
        // The colour lists are loaded after the grid is filled; only getView reads them.
        weekendTextColor = context.getResources().getColorStateList(R.color.calendar_item_weekend_text);
        textColor = context.getResources().getColorStateList(R.color.calendar_item_text);
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false);

            holder.wrapper = (LinearLayout) convertView.findViewById(R.id.id_calendar_item_wrapper);
            holder.item = (LinearLayout) convertView.findViewById(R.id.id_calendar_item);
            holder.dayText = (TextView) convertView.findViewById(R.id.id_calendar_day);
            holder.lunarText = (TextView) convertView.findViewById(R.id.id_calendar_lunar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Day day = (Day) getItem(position);
        // Neighbour-month cells keep their slot in the grid, but their item layout is GONE, so
        // only the wrapper's background shows.
        if (day.getMonthOffset() == Day.CURRENT_MONTH) {
            holder.wrapper.setBackgroundResource(R.drawable.calendar_bg);
            holder.item.setVisibility(View.VISIBLE);
        } else {
            holder.wrapper.setBackgroundColor(Color.parseColor("#eceff1"));
            holder.item.setVisibility(View.GONE);
        }
        holder.dayText.setText(String.valueOf(day.getDay()));
        holder.lunarText.setText(day.getLunarDay());
        if (day.isInRange()) {
            // position % 7 is the grid column. With firstDayOffset counting from Sunday as 0,
            // columns 0 and 6 are Sunday and Saturday.
            if (position % 7 == 0 || position % 7 == 6) {
                holder.dayText.setTextColor(weekendTextColor);
                holder.lunarText.setTextColor(weekendTextColor);
            } else {
                holder.dayText.setTextColor(textColor);
                holder.lunarText.setTextColor(textColor);
            }
        } else {
            //超出范围
            holder.item.setBackgroundColor(Color.TRANSPARENT);
            holder.dayText.setTextColor(Color.GRAY);
            holder.lunarText.setTextColor(Color.GRAY);
        }
        // The check uses each cell's own year, month and day, so it also matches in a
        // neighbour-month cell, where the item is hidden. White text overrides the range colouring
        // set above.
        if (day.getDay() == selectedDay && day.getMonth() == selectedMonth && day.getYear() == selectedYear) {
            holder.item.setBackgroundResource(R.drawable.calendar_current_item);
            holder.dayText.setTextColor(Color.WHITE);
            holder.lunarText.setTextColor(Color.WHITE);
        }
        return convertView;
    }

    /**
     * Parses "yyyy-M-d" and accepts a date when TimeUtils.getDaysBetween against now gives 0 to 58
     * inclusive: 58 is accepted, 59 is not. A string that fails to parse prints its stack trace
     * and yields false.
     */
    public boolean isWithinRange(String time) {
        boolean inRange = false;
        try {
            int days = TimeUtils.getDaysBetween(dateFormat.parse(time), new Date());
            if (days >= 0 && days <= 58) {
                inRange = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return inRange;
    }

    /**
     * All four fields must be set before fillDays, which reads them. Each call replaces the 42
     * cells in days with the given month's.
     */
    public void updateMonth(int year, int month) {
        days.clear();
        yearText = String.valueOf(year);
        monthText = String.valueOf(month);
        leapYear = specialCalendar.isLeapYear(year); // 是否为闰年
        daysInMonth = specialCalendar.getDaysInMonth(leapYear, month); // 某月的总天数
        firstDayOffset = specialCalendar.getFirstWeekday(year, month); // 某月第一天为星期几
        // This uses the displayed year's leapYear, which is right for March: February of 2024
        // gives 29.
        daysInPrevMonth = specialCalendar.getDaysInMonth(leapYear, month - 1); // 上一个月的总天数
        fillDays(year, month);
    }

    /**
     * Runs in two passes over the 42 cells. The first pass writes "day.lunar" strings. The second
     * splits each string on its dots and keeps the parts at index 0 and 1, so lunar text
     * containing a dot would be cut at that dot.
     */
    private void fillDays(int year, int month) {
        String[] datas = new String[42]; // 阳历日数据

        int j = 1;
        for (int i = 0; i < datas.length; i++) {
            if (i < firstDayOffset) {// 前一个月
                // Leading cells count up to the previous month's last day. With firstDayOffset 3
                // and daysInPrevMonth 30, cells 0 to 2 get 28, 29 and 30.
                datas[i] = (daysInPrevMonth - firstDayOffset + 1 + i) + "." + lunarCalendar.getLunarDate(year, month - 1, daysInPrevMonth - firstDayOffset + 1 + i, false);
            } else if (i < daysInMonth + firstDayOffset) {// 本月

                String lunarDay = lunarCalendar.getLunarDate(year, month, i - firstDayOffset + 1, false);
                // Cell i holds day i - firstDayOffset + 1, so with an offset of 3, cell 3 is day
                // 1.
                datas[i] = (i - firstDayOffset + 1) + "." + lunarDay;
                // These values repeat for every current-month cell, so the last cell's values
                // remain. Every month has at least 28 such cells, so year and month are always set
                // before the second pass reads them.
                setYear(String.valueOf(year));
                setMonth(String.valueOf(month));
                setGanzhi(lunarCalendar.getGanzhi(year));//获取干支
                // This is read right after that cell's getLunarDate call; a value of 0 becomes an
                // empty string.
                setLunarFestival(lunarCalendar.lunarFestival == 0 ? "" : String.valueOf(lunarCalendar.lunarFestival));//农历节日
                setZodiac(lunarCalendar.getZodiac(year));

            } else { // 下一个月
                // Trailing cells restart at 1 through the counter j, however many remain after the
                // month ends.
                datas[i] = j + "." + lunarCalendar.getLunarDate(year, month + 1, j, false);
                j++;
            }
        }

        for (int i = 0; i < datas.length; i++) {
            Day day = new Day();
            day.setDay(Integer.valueOf(datas[i].split("\\.")[0]));
            day.setLunarDay(datas[i].split("\\.")[1]);
            boolean inRange = false;
            if (i < firstDayOffset) {// 前一个月
                // January's leading cells belong to December of the previous year. For January
                // 2025, the cell for day 30 checks "2024-12-30".
                if (Integer.valueOf(this.month) == 1) {
                    inRange = isWithinRange(
                            (Integer.valueOf(this.year) - 1) + "-" + String.valueOf(12) + "-" + day.getDay());
                    day.setMonth(12);
                    day.setYear(Integer.valueOf(this.year) - 1);
                } else {
                    inRange = isWithinRange(
                            this.year + "-" + String.valueOf(Integer.valueOf(this.month) - 1) + "-" + day.getDay());
                    day.setMonth(Integer.valueOf(this.month) - 1);
                    day.setYear(Integer.valueOf(yearText));
                }
                day.setMonthOffset(Day.PREV_MONTH);
            } else if (i < daysInMonth + firstDayOffset) {// 本月
                inRange = isWithinRange(this.year + "-" + this.month + "-" + day.getDay());
                day.setMonth(Integer.valueOf(monthText));
                day.setYear(Integer.valueOf(yearText));
                day.setMonthOffset(Day.CURRENT_MONTH);
            } else { // 下一个月
                // December's trailing cells roll over to January of the next year, mirroring the
                // January case above.
                if (Integer.valueOf(this.month) == 12) {
                    inRange = isWithinRange(
                            (Integer.valueOf(this.year) + 1) + "-" + String.valueOf(1) + "-" + day.getDay());
                    day.setMonth(1);
                    day.setYear(Integer.valueOf(this.year) + 1);
                } else {
                    inRange = isWithinRange(
                            this.year + "-" + String.valueOf(Integer.valueOf(this.month) + 1) + "-" + day.getDay());
                    day.setMonth(Integer.valueOf(this.month) + 1);
                    day.setYear(Integer.valueOf(yearText));
                }

                day.setMonthOffset(Day.NEXT_MONTH);
            }
            day.setInRange(inRange);

            days.add(day);
        }
    }

    public Day getDay(int position) {
        return days.get(position);
    }

    /**
     * Returns the position one week after the month's first cell: an offset of 3 gives 10.
     */
    public int getFirstWeekEnd() {
        return firstDayOffset + 7;
    }

    /**
     * The month's last cell is at firstDayOffset + daysInMonth - 1, and this returns the position
     * six cells later. An offset of 3 in a 31-day month gives 40.
     */
    public int getMonthEnd() {
        return firstDayOffset + daysInMonth + 7 - 1;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getGanzhi() {
        return ganzhi;
    }

    public void setGanzhi(String ganzhi) {
        this.ganzhi = ganzhi;
    }

    public String getLunarFestival() {
        return lunarFestival;
    }

    public void setLunarFestival(String lunarFestival) {
        this.lunarFestival = lunarFestival;
    }

    private static final class ViewHolder {
        LinearLayout wrapper;
        LinearLayout item;
        TextView dayText;
        TextView lunarText;
    }

    public String getZodiac() {
        return zodiac;
    }

    public void setZodiac(String zodiac) {
        this.zodiac = zodiac;
    }
}
