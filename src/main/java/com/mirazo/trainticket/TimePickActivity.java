/*
 * Lets the user pick a departure date from a month grid and returns it to the caller. onCreate
 * reads the starting date from the "selectedCal" extra and shows that month. The prev/next buttons
 * and horizontal flings change monthOffset, build a fresh GridView and CalendarAdapter, and swap
 * them into the ViewFlipper, which holds a single grid after each change. The calendarAdapter
 * field always belongs to the grid on screen, since both the month title and the item click
 * handler read from it. Tapping a valid day of the shown month puts that date, in several formats,
 * into the result intent and finishes.
 */
package com.mirazo.trainticket;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mirazo.R;
import com.mirazo.calender.adapter.CalendarAdapter;
import com.mirazo.calender.bean.Day;
import com.mirazo.utils.L;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePickActivity extends BaseActivity implements View.OnClickListener {
    private ViewFlipper flipper = null;
    private GridView gridView = null;
    CalendarAdapter calendarAdapter = null;
    private int selectedIndex = 0;
    /**
     * Months moved forward (positive) or back (negative) from the starting month; each next or
     * previous step changes it by one, and it is passed to every new CalendarAdapter.
     */
    private int monthOffset = 0;//默认起始月份
    private int year = 0;
    private int month = 0;
    private int day = 0;
    /**
     * Passed by the buttons as the flipper position of the current grid; nothing in this class
     * changes it from 0, which matches the 0 the fling handler passes.
     */
    private int flipIndex = 0;
    private TextView monthText;
    private ImageButton prevMonthButton, nextMonthButton;
    private String todayString = "";
    GestureDetector gestureDetector = null;

    /**
     * Seeds year, month and day from the current date by formatting it as year-month-day without
     * zero padding and splitting on '-'; month is 1-based here, so March gives 3. onCreate
     * replaces all three values.
     */
    public TimePickActivity() {
        Date date = new Date();//当前日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d", Locale.getDefault());
        String dateString = sdf.format(date);
        todayString = dateString;
        year = Integer.parseInt(dateString.split("-")[0]);
        month = Integer.parseInt(dateString.split("-")[1]);
        day = Integer.parseInt(dateString.split("-")[2]);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.time_pick_activity);
        Intent intent = getIntent();
        // The caller must put a Calendar under "selectedCal"; its fields are read below with no
        // null check.
        Calendar selectedCalendar = (Calendar) intent.getSerializableExtra("selectedCal");
        //导航栏
        setHeadBar("选择出发日期", null, -1, null);
        monthText = (TextView) findViewById(R.id.id_current_month);
        nextMonthButton = (ImageButton) findViewById(R.id.id_next_month);
        prevMonthButton = (ImageButton) findViewById(R.id.id_prev_month);
        prevMonthButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);
        gestureDetector = new GestureDetector(this, new MyGestureListener());//初始化手势检测
        flipper = (ViewFlipper) this.findViewById(R.id.id_flipper);
        // Clears any child views the flipper already has, so the grid added below is its only
        // child, at index 0.
        flipper.removeAllViews();
        year = selectedCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives the 1-based month that the adapter and
        // title use; a MONTH of 2 becomes 3.
        month = selectedCalendar.get(Calendar.MONTH) + 1;
        day = selectedCalendar.get(Calendar.DATE);
        calendarAdapter = new CalendarAdapter(this, getResources(), monthOffset, selectedIndex, year, month, day);
        // createGridView must run before setAdapter, because it replaces the gridView field with a
        // new, empty grid.
        createGridView();
        gridView.setAdapter(calendarAdapter);
        flipper.addView(gridView, 0);
        // Runs after the adapter exists because the title is read from the adapter.
        updateMonthTitle(monthText);
    }

    /**
     * 下一月
     */
    private void showNextMonth(int flipIndex) {
        // The new grid is built first; the old one stays in the flipper until the removal at the
        // end, so the slide animation has both views.
        createGridView();
        monthOffset++;
        calendarAdapter = new CalendarAdapter(this, this.getResources(), monthOffset, selectedIndex, year, month, day);
        gridView.setAdapter(calendarAdapter);
        updateMonthTitle(monthText);
        // With flipIndex 0 the new grid goes in at index 1, after the visible one, and showNext
        // moves to it.
        flipper.addView(gridView, flipIndex + 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
        flipper.showNext();
        // Drops the old grid, now at index 0, so the flipper is back to one child at index 0 for
        // the next change.
        flipper.removeViewAt(0);
    }

    /**
     * 上一月
     */
    private void showPreviousMonth(int flipIndex) {
        createGridView();
        monthOffset--;
        calendarAdapter = new CalendarAdapter(this, this.getResources(), monthOffset, selectedIndex, year, month, day);
        gridView.setAdapter(calendarAdapter);
        updateMonthTitle(monthText);
        // The new grid again sits at index 1; with two children, showPrevious from index 0 wraps
        // to that last child, so the new grid is the one shown.
        flipper.addView(gridView, flipIndex + 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
        flipper.showPrevious();
        flipper.removeViewAt(0);
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean flingFlag = false;
            // A fling counts when start and end x differ by more than 120 px. From 400 to 200
            // gives 200, a leftward swipe to the next month; from 200 to 400 gives -200, a
            // rightward swipe to the previous month. Vertical movement is ignored.
            if (e1.getX() - e2.getX() > 120) {
                showNextMonth(0);
                return true;
            } else if (e1.getX() - e2.getX() < -120) {
                showPreviousMonth(0);
                return true;
            }
            // Shorter moves return false, so the event is not treated as consumed.
            return flingFlag;
        }
    }

    public void updateMonthTitle(TextView txt) {
        StringBuffer textDate = new StringBuffer();
        // Year and month come from the current adapter, not from the fields, so they follow
        // monthOffset; month 3 of year Y shows Y年3月 followed by a tab.
        textDate.append(calendarAdapter.getYear()).append("年").append(calendarAdapter.getMonth()).append("月").append("\t");
        txt.setText(textDate);
    }


    private void createGridView() {
        LinearLayout.LayoutParams lp = new   LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView = new GridView(this);
        // Seven columns, one per weekday.
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setBackgroundColor(Color.parseColor("#eceff1"));
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Each new grid sends its touches to the one shared gestureDetector; the value
                // returned decides whether the grid's own touch handling still runs.
                return gestureDetector.onTouchEvent(event);
            }

        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the calendarAdapter field, which at this point is the adapter of the
                // grid being tapped.
                Day day = (Day) calendarAdapter.getItem(position);
                //不是当前月不允许选择
                if (!day.isInRange()) return;
                // Taps on days that are out of range or have a non-zero month offset return here,
                // leaving the picker open with no result.
                if (day.getMonthOffset() != 0) return;
                // Builds the date as year-MM-dd with zero padding, so year Y, month 3, day 7 gives
                // Y-03-07.
                String date_month = String.valueOf(day.getYear());
                if (day.getMonth() < 10) {
                    date_month += "-0" + day.getMonth();
                } else {
                    date_month += "-" + day.getMonth();
                }
                if (day.getDay() < 10) {
                    date_month += "-0" + day.getDay();
                } else {
                    date_month += "-" + day.getDay();
                }
                String dateString = date_month;
                L.logInfo("click date " + dateString);
                // The label is 今天, 明天 or 后天 for the next three days and empty otherwise.
                String dayLabel = getDayLabel(day.getYear(), day.getMonth(), day.getDay());
                Intent intent = new Intent();
                intent.putExtra("time", day.getMonth() + "月" + day.getDay() + "日");
                intent.putExtra("date", dateString);
                intent.putExtra("day", dayLabel);
                Calendar calendar = Calendar.getInstance();
                // Only year, month and day are set, with the month turned back to 0-based, so the
                // returned Calendar keeps the current time of day from getInstance.
                calendar.set(day.getYear(), day.getMonth() - 1, day.getDay());
                intent.putExtra("selectedCal", calendar);
                // RESULT_OK and the four extras time, date, day and selectedCal go back to the
                // caller before finish.
                setResult(RESULT_OK, intent);
                TimePickActivity.this.finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });
        gridView.setLayoutParams(lp);
    }

    /**
     * Labels a date relative to today by comparing it with four local midnights: today, tomorrow,
     * the day after, and the day after that. Each later midnight is built from the one before with
     * DATE + 1. Calendar is lenient by default, so a day past the month's end rolls into the next
     * month when read; 31 + 1 becomes the 1st of the following month. MILLISECOND is left as
     * getInstance set it on each boundary.
     */
    final String getDayLabel(int year, int month, int day) {
        String label = "";
        Calendar todayCal = Calendar.getInstance();
        Calendar tempCal = Calendar.getInstance();
        {
            // 今天
            tempCal.set(Calendar.YEAR, todayCal.get(Calendar.YEAR));
            tempCal.set(Calendar.MONTH, todayCal.get(Calendar.MONTH));
            tempCal.set(Calendar.DATE, todayCal.get(Calendar.DATE));
            tempCal.set(Calendar.HOUR_OF_DAY, 0);
            tempCal.set(Calendar.MINUTE, 0);
            tempCal.set(Calendar.SECOND, 0);
        }
        Calendar tomorrowCal = Calendar.getInstance();
        {
            tomorrowCal.set(Calendar.YEAR, tempCal.get(Calendar.YEAR));
            tomorrowCal.set(Calendar.MONTH, tempCal.get(Calendar.MONTH));
            tomorrowCal.set(Calendar.DATE, tempCal.get(Calendar.DATE) + 1);
            tomorrowCal.set(Calendar.HOUR_OF_DAY, 0);
            tomorrowCal.set(Calendar.MINUTE, 0);
            tomorrowCal.set(Calendar.SECOND, 0);
        }
        Calendar afterCal = Calendar.getInstance();
        {
            afterCal.set(Calendar.YEAR, tomorrowCal.get(Calendar.YEAR));
            afterCal.set(Calendar.MONTH, tomorrowCal.get(Calendar.MONTH));
            afterCal.set(Calendar.DATE, tomorrowCal.get(Calendar.DATE) + 1);
            afterCal.set(Calendar.HOUR_OF_DAY, 0);
            afterCal.set(Calendar.MINUTE, 0);
            afterCal.set(Calendar.SECOND, 0);
        }
        Calendar anotherCal = Calendar.getInstance();
        {
            anotherCal.set(Calendar.YEAR, afterCal.get(Calendar.YEAR));
            anotherCal.set(Calendar.MONTH, afterCal.get(Calendar.MONTH));
            anotherCal.set(Calendar.DATE, afterCal.get(Calendar.DATE) + 1);
            anotherCal.set(Calendar.HOUR_OF_DAY, 0);
            anotherCal.set(Calendar.MINUTE, 0);
            anotherCal.set(Calendar.SECOND, 0);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, day);
        // Setting the target to noon puts it strictly between two midnights, so the strict
        // before/after checks can place it. Noon tomorrow is after tomorrow's midnight and before
        // the next one, giving 明天. Any date outside these three days keeps the empty label.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.before(tomorrowCal) && calendar.after(tempCal)) {
            label = "今天";
        } else if (calendar.before(afterCal) && calendar.after(tomorrowCal)) {
            label = "明天";
        } else if (calendar.before(anotherCal) && calendar.after(afterCal)) {
            label = "后天";
        }
        L.logInfo("day is " + label);
        return label;
    }

    @Override
    public void onClick(View v) {
        // Only the previous- and next-month buttons are registered with this listener, and both
        // pass the flipIndex field.
        switch (v.getId()) {
            case R.id.id_prev_month:
                showPreviousMonth(flipIndex);
                break;
            case R.id.id_next_month:
                showNextMonth(flipIndex);
                break;
            default:
                break;
        }
    }
}
