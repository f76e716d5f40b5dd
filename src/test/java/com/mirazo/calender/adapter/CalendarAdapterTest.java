/*
 * Checks that CalendarAdapter, built with month and year jumps from December 2030, shows January
 * 2032, and that updateMonth rebuilds a 42-cell grid whose first day sits in its weekday column.
 */
package com.mirazo.calender.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.mirazo.calender.bean.Day;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarAdapterTest {
	@Test
	public void aYearJumpCountsAndAnotherMonthReplacesTheGrid() {
		Context context = RuntimeEnvironment.getApplication();
		// a month and a year on from December 2030
		CalendarAdapter adapter = new CalendarAdapter(context, context.getResources(), 1, 1, 2030, 12, 5);
		// December 2030 plus one month is January 2031; one year more gives January 2032.
		assertEquals("2032", adapter.getYear());
		assertEquals("1", adapter.getMonth());

		adapter.updateMonth(2033, 3);
		// 42 cells are six weeks of seven days, whatever the month's length.
		assertEquals(42, adapter.getCount());
		// 2033-03-01 is a Tuesday: the third cell
		Day first = adapter.getDay(2);
		assertEquals(1, first.getDay());
		assertEquals(3, first.getMonth());
		assertEquals(2033, first.getYear());
	}
}
