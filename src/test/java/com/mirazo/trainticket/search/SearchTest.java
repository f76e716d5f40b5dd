/*
 * Drives the search flow under Robolectric against the StubRule server's data and SearchArea. It
 * covers the city picker's sidebar and typing, the date picker's limit, and the main tab's notice,
 * swap, pickers and query button. It then checks the result list's sorting, day paging, refusal
 * and buy paths. City data must be loaded through CityBiz before a results screen opens, which
 * openQuery() and the query test do first. The helpers at the end read lists and dialogs and walk
 * view trees. day() gives today plus n as yyyy-MM-dd, the form the screens carry in their "date"
 * extra.
 */
package com.mirazo.trainticket.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mirazo.R;
import com.mirazo.StubRule;
import com.mirazo.calender.bean.Day;
import com.mirazo.stub.Data;
import com.mirazo.stub.RailwayOrders;
import com.mirazo.stub.SearchArea;
import com.mirazo.trainticket.CityPickActivity;
import com.mirazo.trainticket.CommonWebShowAcitivity;
import com.mirazo.trainticket.MainTabActivity;
import com.mirazo.trainticket.QueryResultActivity;
import com.mirazo.trainticket.SubmitOrderActivity;
import com.mirazo.trainticket.TimePickActivity;
import com.mirazo.trainticket.city.biz.CityBiz;
import com.mirazo.trainticket.city.db.CityDao;
import com.mirazo.trainticket.ticket.bean.Ticket;
import com.mirazo.trainticket.user.LoginActivity;
import com.mirazo.utils.RecentQueryUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The search: cities, date, notice, the query and its results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@ClassRule
	public static final StubRule STUB = new StubRule();

	@Test
	public void picksTwoCitiesByTypingAndTapping() throws Exception {
		Intent intent = new Intent().putExtra("type", 0);
		CityPickActivity a = Robolectric.buildActivity(CityPickActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.id_city_list);
		// The city list is ready once its adapter is set.
		assertTrue(StubRule.pump(() -> list.getAdapter() != null, 5000));
		assertEquals("SHH", new CityDao(a).findByName("上海").getCode());

		View sideBar = a.findViewById(R.id.id_sidebar); // 热, A … Z: H is the 9th
		// Touches the middle of the ninth of 27 equal sidebar cells: 8.5/27 of the height is index
		// 8 plus half a cell.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() * 8.5f / 27, 0);
		sideBar.dispatchTouchEvent(down);
		// A short pump lets the list scroll to the letter.
		StubRule.pump(() -> false, 100);
		assertEquals("哈尔滨", names(list).get(list.getFirstVisiblePosition()));

		((EditText) a.findViewById(R.id.id_origin_edit)).setText("shang");
		// Typing "shang" narrows the list to exactly two items, both named 上海.
		assertTrue(StubRule.pump(() -> names(list).equals(Arrays.asList("上海", "上海")), 3000));
		// Taking the first sets one city; the list then resets to its full form.
		list.performItemClick(null, 0, 0);
		StubRule.pump(() -> false, 100);
		assertEquals(Arrays.asList("北京", "上海", "广州"), names(list).subList(0, 3)); // hot cities first
		// The first item, 北京, fills the other city.
		list.performItemClick(null, 0, 0);

		a.findViewById(R.id.id_right_text).performClick();
		// The right-hand title confirms; the first pick comes back as origin and the second as
		// destination.
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("上海", result.getStringExtra("origin"));
		assertEquals("北京", result.getStringExtra("destination"));
	}

	@Test
	public void picksADateAndOnlyUpToTodayPlus58() {
		TimePickActivity a = openTimePick();
		// 59 days ahead is refused: the cell tap does not finish the picker, while 58 ahead on a
		// fresh picker does.
		assertFalse(clickDay(a, 59));
		assertFalse(a.isFinishing());
		assertTrue(clickDay(openTimePick(), 58));

		a = openTimePick();
		assertTrue(clickDay(a, 1));
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(day(1), result.getStringExtra("date"));
		assertEquals("明天", result.getStringExtra("day"));
		Calendar c = (Calendar) result.getSerializableExtra("selectedCal");
		// Calendar.MONTH counts from zero, so it is raised by one: a MONTH of 0 with DATE 5 reads
		// 1月5日.
		assertEquals((c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DATE) + "日", result.getStringExtra("time"));
	}

	@Test
	public void queriesFromTheFormAndSortsTheTrainsOfTheDay() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		loadCities(app);
		// A recent query 北京 - 郑州 in the history gives the main tab those two cities, which the
		// swaps below rely on.
		RecentQueryUtils.getInstance(app).addToHistory("北京 - 郑州");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		View notice = main.findViewById(R.id.id_container);
		// The notice bar shows once the server's notice arrives; its link opens the web screen
		// with SearchArea.noticeUrl.
		assertTrue(StubRule.pump(() -> notice.getVisibility() == View.VISIBLE, 5000));
		notice.findViewById(R.id.id_url).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(CommonWebShowAcitivity.class.getName(), web.getComponent().getClassName());
		assertEquals(STUB.server.area(SearchArea.class).noticeUrl, web.getStringExtra("url"));

		TextView origin = (TextView) main.findViewById(R.id.id_origin_address);
		main.findViewById(R.id.id_switch_address).performClick();
		// Swap puts 郑州 first; a second swap after a pause restores 北京.
		assertTrue(StubRule.pump(() -> "郑州".equals(origin.getText().toString()), 3000));
		StubRule.pump(() -> false, 700);
		main.findViewById(R.id.id_switch_address).performClick();
		assertTrue(StubRule.pump(() -> "北京".equals(origin.getText().toString()), 3000));

		main.findViewById(R.id.id_destination).performClick();
		Intent cityPick = shadowOf(main).getNextStartedActivity();
		assertEquals(CityPickActivity.class.getName(), cityPick.getComponent().getClassName());
		// The destination tap opens the city picker with type 1 and the current origin.
		assertEquals(1, cityPick.getIntExtra("type", 0));
		assertEquals("北京", cityPick.getStringExtra("origin"));
		main.findViewById(R.id.id_pick_time).performClick();
		Intent timePick = shadowOf(main).getNextStartedActivity();
		TimePickActivity t = Robolectric.buildActivity(TimePickActivity.class, timePick).setup().get();
		assertTrue(clickDay(t, 2));
		// The date picker runs for real and its result is fed back to the main tab; two days ahead
		// shows 后天.
		shadowOf(main).receiveResult(timePick, Activity.RESULT_OK, shadowOf(t).getResultIntent());
		assertEquals("后天", ((TextView) main.findViewById(R.id.id_departure_time_day)).getText().toString());

		main.findViewById(R.id.id_query).performClick();
		Intent query = shadowOf(main).getNextStartedActivity();
		assertEquals(day(2), query.getStringExtra("date"));
		// Cleared so the toast count below covers only this screen.
		ShadowToast.reset();
		QueryResultActivity a = Robolectric.buildActivity(QueryResultActivity.class, query).setup().get();
		ListView list = (ListView) a.findViewById(R.id.id_listview);
		// The server has four trains for 北京 to 郑州 that day.
		assertTrue(StubRule.pump(() -> list.getCount() == 4, 5000));
		assertEquals(0, ShadowToast.shownToastCount()); // the start of a query is no failure
		assertEquals(Arrays.asList("G89", "G79", "K599", "Z1"), trains(list)); // by start
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("06:53 北京", text(row, R.id.id_origin_info));
		assertEquals("09:27 郑州", text(row, R.id.id_destination_info));
		assertEquals("2小时34分钟", text(row, R.id.id_duration_info));
		assertEquals("￥304.5起", text(row, R.id.id_price_info)); // 823 × 693/1874 km

		// Each header tap sorts by that column and a second tap reverses it: duration up, duration
		// down, then arrival up and down.
		a.findViewById(R.id.id_duration_layout).performClick();
		assertEquals(Arrays.asList("G79", "G89", "Z1", "K599"), trains(list));
		a.findViewById(R.id.id_duration_layout).performClick();
		assertEquals(Arrays.asList("K599", "Z1", "G89", "G79"), trains(list));
		a.findViewById(R.id.id_end_layout).performClick();
		assertEquals(Arrays.asList("G89", "G79", "K599", "Z1"), trains(list));
		a.findViewById(R.id.id_end_layout).performClick();
		assertEquals(Arrays.asList("Z1", "K599", "G79", "G89"), trains(list));

		a.findViewById(R.id.id_next_day).performClick();
		TextView date = (TextView) a.findViewById(R.id.id_current_date);
		assertEquals(day(3), date.getText().toString());
		// The shown date moves at once, but the count is 4 on both days, so the wait is on the
		// first train's date.
		assertTrue(StubRule.pump(() -> list.getCount() == 4 && ((Ticket) list.getItemAtPosition(0)).getTrainDate().equals(day(3)), 5000));
		a.findViewById(R.id.id_prev_day).performClick();
		assertTrue(StubRule.pump(() -> list.getCount() == 4 && ((Ticket) list.getItemAtPosition(0)).getTrainDate().equals(day(2)), 5000));
	}

	@Test
	public void aTapOnATrainShowsWhyItCannotBeBoughtOrGoesToTheBuyStep() throws Exception {
		SearchArea search = STUB.server.area(SearchArea.class);
		Data.Train z1 = STUB.server.data.train("Z1");
		int[] left = new int[z1.seats.size()];
		// Marks G79 off sale and zeroes every Z1 seat, but only while the query loads; the finally
		// puts the data back because the class rule's server is shared with later tests.
		search.offSale.put("G79", "列车运行图调整，暂停发售");
		for (int i = 0; i < left.length; i++) {
			left[i] = z1.seats.get(i).left;
			z1.seats.get(i).left = 0;
		}
		QueryResultActivity a;
		ListView list;
		try {
			a = openQuery(RuntimeEnvironment.getApplication(), QueryResultActivity.class, day(3));
			list = (ListView) a.findViewById(R.id.id_listview);
			assertTrue(StubRule.pump(() -> list.getCount() == 4, 5000));
		} finally {
			search.offSale.clear();
			for (int i = 0; i < left.length; i++) {
				z1.seats.get(i).left = left[i];
			}
		}
		// G79's row shows a dialog holding the off-sale tip; dialogText dismisses it.
		list.performItemClick(null, trains(list).indexOf("G79"), 0);
		assertTrue(dialogText().contains("列车运行图调整，暂停发售"));
		// handed on in a Parcel, the train stays off sale with its tip
		Parcel parcel = Parcel.obtain();
		((Ticket) list.getItemAtPosition(trains(list).indexOf("G79"))).writeToParcel(parcel, 0);
		// Rewinds the parcel before reading it back.
		parcel.setDataPosition(0);
		Ticket offSale = Ticket.CREATOR.createFromParcel(parcel);
		assertFalse(offSale.isSeatAvailable());
		assertEquals("列车运行图调整，暂停发售", offSale.getBuyTimeTip());
		list.performItemClick(null, trains(list).indexOf("Z1"), 0);
		// Z1, with no seats left, shows no_left_tickets.
		assertTrue(dialogText().contains(a.getString(R.string.no_left_tickets)));

		list.performItemClick(null, 0, 0); // G89: the own platform or the railway site
		// The buy choices sit in a popup window, found by its label.
		clickInPopup(a.getString(R.string.buy_ticket_qmp));
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// With no userid saved, the buy path goes to LoginActivity flagged fromQueryResult.
		assertTrue(login.getBooleanExtra("fromQueryResult", false));

		// Saving a userid is enough for the second try to reach SubmitOrderActivity.
		a.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("userid", "1").commit();
		list.performItemClick(null, 0, 0);
		clickInPopup(a.getString(R.string.buy_ticket_qmp));
		Intent submit = shadowOf(a).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), submit.getComponent().getClassName());
		Ticket ticket = submit.getParcelableExtra("ticket");
		assertEquals("G89", ticket.getStationTrainCode());
		assertEquals("BJP", ticket.getFromStationTelecode());
		assertEquals("ZZF", ticket.getToStationTelecode());
		assertEquals(day(3), ticket.getTrainDate());
		// The ticket carries G89's station codes, the date, the secretStr RailwayOrders computes
		// for them and three seat types.
		assertEquals(RailwayOrders.secretStr("G89", "BJP", "ZZF", day(3)), ticket.getSecretStr());
		assertEquals(3, ticket.getSeats().size());
	}

	@Test
	public void aRefusedQueryShowsTheServersMessage() throws Exception {
		// 59 days ahead is outside the range the server sells; its message shows as a toast and
		// the list stays empty.
		QueryResultActivity a = openQuery(RuntimeEnvironment.getApplication(), QueryResultActivity.class, day(59));
		assertTrue(StubRule.pump(() -> "该日期不在预售期内".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(0, ((ListView) a.findViewById(R.id.id_listview)).getCount());
	}

	@Test
	public void theOtherVersionsResultsScreenStartsItsQueryWithoutAFailure() throws Exception {
		ShadowToast.reset();
		// The results screen in com.mirazo must also start its query with no toast.
		Activity a = openQuery(RuntimeEnvironment.getApplication(), com.mirazo.QueryResultActivity.class, day(2));
		ListView list = (ListView) a.findViewById(R.id.id_listview);
		assertTrue(StubRule.pump(() -> list.getCount() == 4, 5000));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** A results screen (this version's or the other one's) for Beijing → Zhengzhou on date. */
	private static <A extends Activity> A openQuery(Application app, Class<A> screen, String date) throws Exception {
		loadCities(app);
		Intent intent = new Intent(app, screen).putExtra("origin", "北京")
				.putExtra("destination", "郑州").putExtra("date", date);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void loadCities(Application app) throws Exception {
		// A one-element array lets the callback lambda set a flag the pump condition can read,
		// since a lambda cannot assign a local.
		boolean[] loaded = { false };
		new CityBiz(app).queryCities(System.currentTimeMillis(), cities -> loaded[0] = true);
		assertTrue(StubRule.pump(() -> loaded[0], 5000));
	}

	private static TimePickActivity openTimePick() {
		// The picker opens on today through selectedCal.
		Intent intent = new Intent().putExtra("selectedCal", Calendar.getInstance());
		return Robolectric.buildActivity(TimePickActivity.class, intent).setup().get();
	}

	/** Taps today + days in the grid (turning to its month); true when the picker returned it. */
	private static boolean clickDay(TimePickActivity a, int days) {
		Calendar target = Calendar.getInstance();
		target.add(Calendar.DATE, days);
		// Month pages to turn: with today in December and the target in January, (1) × 12 + 0 - 11
		// = 1.
		int months = (target.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR)) * 12
				+ target.get(Calendar.MONTH) - Calendar.getInstance().get(Calendar.MONTH);
		for (int i = 0; i < months; i++) {
			a.findViewById(R.id.id_next_month).performClick();
		}
		// The flipper's first child is used as the grid of the shown month.
		AdapterView<?> grid = (AdapterView<?>) ((ViewFlipper) a.findViewById(R.id.id_flipper)).getChildAt(0);
		for (int i = 0; i < grid.getCount(); i++) {
			Day d = (Day) grid.getItemAtPosition(i);
			// Cells from neighbouring months carry another offset, so only CURRENT_MONTH cells are
			// matched by day number.
			if (d.getMonthOffset() == Day.CURRENT_MONTH && d.getDay() == target.get(Calendar.DATE)) {
				grid.performItemClick(null, i, i);
				// The picker finishes only when it accepts the day.
				return a.isFinishing();
			}
		}
		// Reached when no cell in the shown month has the target day.
		throw new AssertionError("no cell for " + target.getTime());
	}

	private static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each adapter item is read as a City.
			names.add(((com.mirazo.trainticket.city.bean.City) adapter.getItem(i)).getName());
		}
		return names;
	}

	private static List<String> trains(ListView list) {
		List<String> trains = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Train numbers in list order, used to check sort order and find a train's position.
			trains.add(((Ticket) list.getItemAtPosition(i)).getTrainNo());
		}
		return trains;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		StringBuilder sb = new StringBuilder();
		// Text of every TextView in the latest dialog, one per line; the dialog is then dismissed
		// so the next tap shows a new one.
		collect(dialog.getWindow().getDecorView(), sb);
		dialog.dismiss();
		return sb.toString();
	}

	private static void clickInPopup(String label) {
		// Searches every window root, not only the activity's, since the buy choices are in a
		// popup.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			View button = find(root, label);
			if (button != null) {
				button.performClick();
				return;
			}
		}
		throw new AssertionError("no " + label + " on screen");
	}

	private static View find(View v, String label) {
		// Depth-first, returning the first shown TextView whose text equals label.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void collect(View v, StringBuilder sb) {
		// Appends each TextView's text in depth-first order.
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}
}
