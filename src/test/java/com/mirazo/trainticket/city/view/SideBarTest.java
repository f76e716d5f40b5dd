/*
 * Checks SideBar's touch handling: the touch's y position picks one of its entries, each change of
 * entry is reported once, and the given text view shows the entry while the finger is down and is
 * hidden again on release.
 */
package com.mirazo.trainticket.city.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SideBarTest {

	@Test
	public void touchPicksLetterUnderFingerAndShowsItWhileDown() {
		SideBar sideBar = new SideBar(RuntimeEnvironment.getApplication());
		TextView toast = new TextView(RuntimeEnvironment.getApplication());
		toast.setVisibility(View.INVISIBLE);
		sideBar.setTextView(toast);
		final List<String> letters = new ArrayList<String>();
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});
		// 27 entries of 10 px each: 热, A … Z
		sideBar.layout(0, 0, 20, 270);

		// y divided by the 10 px entry height gives the entry: 5 and 8 fall in entry 0 (热), 15 in
		// entry 1 (A), 265 in entry 26 (Z).
		touch(sideBar, MotionEvent.ACTION_DOWN, 5);
		assertEquals(View.VISIBLE, toast.getVisibility());
		assertEquals("热", toast.getText().toString());
		touch(sideBar, MotionEvent.ACTION_MOVE, 8); // same entry: not reported again
		touch(sideBar, MotionEvent.ACTION_MOVE, 15);
		touch(sideBar, MotionEvent.ACTION_MOVE, 265);
		// UP on the entry already reported adds nothing to the list and hides the text view.
		touch(sideBar, MotionEvent.ACTION_UP, 265);

		// Three reports for five events: the repeated entry at y 8 and the UP are not reported.
		assertEquals("[热, A, Z]", letters.toString());
		assertEquals(View.INVISIBLE, toast.getVisibility());
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now; x 10 lies within the bar's 20 px width, and meta
		// state 0 means no modifier keys.
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
