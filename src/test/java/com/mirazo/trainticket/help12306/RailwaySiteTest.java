/*
 * Tests the railway login, passenger management, passenger picker and order submit against
 * StubRule's server areas, and holds helpers that the other railway tests share. settle, session
 * and logIn set up the railway session, tap answers a captcha by touching its points on the image
 * view, and captchaShown waits for a captcha to appear. settle goes first in each test, because
 * session and logIn act on the session cookie that the app's own first requests obtained. Captchas
 * are answered by reading the expected answer for this session from the server. Submit tests build
 * their screen through openSubmit.
 */
package com.mirazo.trainticket.help12306;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.StubRule;
import com.mirazo.event.LoginSucceedEvent;
import com.mirazo.event.SendLoginSucceedCallBackEvent;
import com.mirazo.stub.Data;
import com.mirazo.stub.RailwayArea;
import com.mirazo.stub.RailwayOrderArea;
import com.mirazo.stub.RailwayOrders;
import com.mirazo.stub.StubServer;
import com.mirazo.trainticket.ChinaRailwaySubmitOrderActivity;
import com.mirazo.trainticket.LoginStatus;
import com.mirazo.trainticket.QmpApplication;
import com.mirazo.trainticket.passenger.PassengerAddActivity;
import com.mirazo.trainticket.passenger.PassengerEditActivity;
import com.mirazo.trainticket.passenger.PassengerListActivity;
import com.mirazo.trainticket.passenger.bean.Passenger;
import com.mirazo.trainticket.ticket.bean.Seat;
import com.mirazo.trainticket.ticket.bean.Ticket;
import com.mirazo.utils.HttpsTrustManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class RailwaySiteTest {
	@ClassRule
	public static final StubRule STUB = new StubRule();
	/**
	 * Looked up again before each test from the class-wide server, so these fields point at the
	 * same areas the helpers use.
	 */
	private RailwayArea rail;
	private RailwayOrderArea orders;

	/** The screen that started the login: its callback runs when the login screen posts LoginSucceedEvent. */
	public static class Caller {
		/**
		 * Set by the callback the test posts, so it is true only if the login screen ran that
		 * callback.
		 */
		boolean resumed;

		/**
		 * EventBus calls this on the main thread for every LoginSucceedEvent. The tag is compared
		 * by identity, so an event meant for another registered receiver is ignored.
		 */
		public void onEventMainThread(LoginSucceedEvent event) {
			if (event.getCallBackEvent().getTag() == this) {
				event.getCallBackEvent().getLoginSucceed().loginSucceed();
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		rail = STUB.server.area(RailwayArea.class);
		orders = STUB.server.area(RailwayOrderArea.class);
		settle();
	}

	/** Waits until the Application's requests (its leftTicket/init makes this test's railway session) are done. */
	static void settle() throws Exception {
		HttpsTrustManager.install();
		StubRule.pump(() -> {
			AtomicInteger pending = new AtomicInteger();
			// cancelAll runs the filter on each queued request. incrementAndGet returns 1, 2 and
			// so on, never below 0, so the filter answers false and nothing is cancelled. The
			// counter ends as the number of requests still queued, and the pump waits up to 10 s
			// for that number to be 0.
			QmpApplication.getRequestQueue(RuntimeEnvironment.getApplication()).cancelAll(r -> pending.incrementAndGet() < 0);
			return pending.get() == 0;
		}, 10000);
		// The login status is a static on the application, so it is reset after the wait in case
		// an earlier test logged in.
		QmpApplication.loginStatus = LoginStatus.UnLogin;
	}

	static String session() {
		// The app's cookie map holds this session, so server calls given this value act on the
		// app's own session.
		return QmpApplication.cookies.get("JSESSIONID");
	}

	/** Logs this test's railway session in to the account user, as the login screen does. */
	static void logIn(StubServer server, String user) {
		// The server marks the session logged in first, then the app's static status is set to
		// match, so both agree before any screen is built.
		server.area(RailwayArea.class).logIn(server, session(), user);
		QmpApplication.loginStatus = LoginStatus.ChinaRailway;
	}

	/** Taps the points of answer ("x,y,…" in the captcha's space below its band) on the captcha view. */
	static void tap(ImageView image, String answer) {
		ViewGroup.LayoutParams size = image.getLayoutParams();
		String[] xy = answer.split(",");
		// Points are read two numbers at a time, and a lone trailing number is ignored. The
		// image's space is 293 by 190, and BAND is added to y because answers are measured below
		// the band. For example, with a layout width of 586, an x of 150 maps to 150.5 * 586 / 293
		// = 301. The float left operand keeps the division from truncating. Each point is sent as
		// one ACTION_DOWN event.
		for (int i = 0; i + 1 < xy.length; i += 2) {
			float x = (Integer.parseInt(xy[i]) + 0.5f) * size.width / 293;
			float y = (Integer.parseInt(xy[i + 1]) + RailwayArea.BAND + 0.5f) * size.height / 190;
			image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		}
	}

	static boolean captchaShown(Activity a, StubServer server, String rand) {
		// The answer is present only once the screen has asked the server for a captcha under this
		// rand key for the session, and the loading view being gone means the screen has finished
		// loading.
		return a.findViewById(R.id.id_loading).getVisibility() == View.GONE
				&& server.area(RailwayArea.class).captchaAnswer(server, session(), rand) != null;
	}

	@Test
	public void logInRefusesAWrongCaptchaThenLogsInAndResumesTheCaller() throws Exception {
		Caller caller = new Caller();
		EventBus.getDefault().register(caller);
		// Posted sticky, so the login screen, which registers only once it is built below, still
		// receives the callback and its tag.
		EventBus.getDefault().postSticky(new SendLoginSucceedCallBackEvent(() -> caller.resumed = true, caller));
		Activity login = Robolectric.buildActivity(ChinaRailwayLoginActivity.class).setup().get();
		assertTrue(StubRule.pump(() -> captchaShown(login, STUB.server, "sjrand"), 10000));
		((EditText) login.findViewById(R.id.id_username)).setText("zhangsan12306");
		((EditText) login.findViewById(R.id.id_password)).setText("rail1234");
		ImageView image = (ImageView) login.findViewById(R.id.id_check_code_image);

		tap(image, "150,0");	// between the tiles
		login.findViewById(R.id.id_login).performClick();
		assertTrue(StubRule.pump(() -> login.getString(R.string.check_code_error).equals(ShadowToast.getTextOfLatestToast()), 10000));
		// After the refusal the test waits for a captcha to be on show again before the second
		// try, and the login status is still UnLogin.
		assertTrue(StubRule.pump(() -> captchaShown(login, STUB.server, "sjrand"), 10000));
		assertEquals(LoginStatus.UnLogin, QmpApplication.loginStatus);

		tap(image, rail.captchaAnswer(STUB.server, session(), "sjrand"));
		login.findViewById(R.id.id_login).performClick();
		assertTrue(StubRule.pump(login::isFinishing, 10000));
		// Unregistered once the screen is finishing, after the callback has run; the login screen
		// has also kept the account name in its preferences.
		EventBus.getDefault().unregister(caller);
		assertTrue(caller.resumed);
		assertEquals(LoginStatus.ChinaRailway, QmpApplication.loginStatus);
		assertEquals("zhangsan12306", login.getSharedPreferences("12306_account", 0).getString("account", null));
	}

	@Test
	public void addsAndDeletesARailwayPassengerAndTheListShowsItAtOnce() throws Exception {
		logIn(STUB.server, "zhangsan12306");
		RailwayArea.Account account = rail.accounts.get("zhangsan12306");
		PassengerListActivity list = Robolectric.buildActivity(PassengerListActivity.class).setup().get();
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.id_passenger_list);
		// The account starts with two passengers, and the pump waits for both rows.
		assertTrue(StubRule.pump(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 10000));

		// added with the type picked in the dialog: the list reloads on the screen's result, with no pull
		list.findViewById(R.id.id_add_passenger).performClick();
		Intent request = shadowOf(list).getNextStartedActivity();
		Activity add = Robolectric.buildActivity(PassengerAddActivity.class, request).setup().get();
		((EditText) add.findViewById(R.id.id_passenger_name_text)).setText("王五");
		add.findViewById(R.id.id_identify_type).performClick();
		// The type is picked from the dialog's third entry, and the label shown reflects it.
		ShadowDialog.getLatestDialog().findViewById(R.id.id_identify_3).performClick();
		assertEquals("港澳通行证", ((TextView) add.findViewById(R.id.id_identify_type_text)).getText().toString());
		((EditText) add.findViewById(R.id.id_identify_number_text)).setText("H12345678");
		add.findViewById(R.id.id_right_text).performClick();
		assertTrue(StubRule.pump(add::isFinishing, 10000));
		assertEquals(add.getString(R.string.add_succeed), ShadowToast.getTextOfLatestToast());
		// The list reloads only when the add screen's result is handed back, which the test does
		// by hand with the result code the screen set.
		shadowOf(list).receiveResult(request, shadowOf(add).getResultCode(), null);
		assertTrue(StubRule.pump(() -> rows.getAdapter().getCount() == 3, 10000));

		// its row opens the edit screen with the type picked; delete removes it, and the list follows
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.id_passenger_edit).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		Activity edit = Robolectric.buildActivity(PassengerEditActivity.class, open).setup().get();
		assertEquals("王五", ((EditText) edit.findViewById(R.id.id_passenger_name_text)).getText().toString());
		assertEquals("港澳通行证", ((TextView) edit.findViewById(R.id.id_identify_type_text)).getText().toString());
		edit.findViewById(R.id.id_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		assertTrue(StubRule.pump(edit::isFinishing, 10000));
		assertEquals(edit.getString(R.string.delete_succeed), ShadowToast.getTextOfLatestToast());
		// The server account is back to two passengers before the list is told, and the list then
		// follows on the edit screen's result.
		assertEquals(2, account.passengers.size());
		shadowOf(list).receiveResult(open, shadowOf(edit).getResultCode(), null);
		assertTrue(StubRule.pump(() -> rows.getAdapter().getCount() == 2, 10000));
	}

	@Test
	public void thePassengerPickerKeepsAnEarlierChoiceTicked() throws Exception {
		logIn(STUB.server, "zhangsan12306");
		Activity first = Robolectric.buildActivity(ChinaRailwayPassengerListActivity.class).setup().get();
		AdapterView<?> rows = (AdapterView<?>) first.findViewById(R.id.id_passenger_list);
		assertTrue(StubRule.pump(() -> rows.getAdapter().getCount() == 2, 10000));
		// Row 1 is the passenger the second opening of the picker gets back as an earlier choice.
		Passenger chosen = (Passenger) rows.getAdapter().getItem(1);

		// opened again with that choice: confirmed as it is shown, the choice comes back
		Activity again = Robolectric.buildActivity(ChinaRailwayPassengerListActivity.class,
				new Intent().putParcelableArrayListExtra("passengers", new ArrayList<Passenger>(Arrays.asList(chosen)))).setup().get();
		AdapterView<?> rows2 = (AdapterView<?>) again.findViewById(R.id.id_passenger_list);
		assertTrue(StubRule.pump(() -> rows2.getAdapter().getCount() == 2, 10000));
		// The earlier choice shows as selected, and confirming without a change returns just that
		// passenger in the result.
		assertTrue(rows2.getAdapter().getView(1, null, rows2).findViewById(R.id.id_passenger_select).isSelected());
		again.findViewById(R.id.id_right_text).performClick();
		assertTrue(again.isFinishing());
		ArrayList<Passenger> picked = shadowOf(again).getResultIntent().getParcelableArrayListExtra("passengers");
		assertEquals(1, picked.size());
		assertEquals(chosen.getName(), picked.get(0).getName());
	}

	/** Opens the submit screen for G101 Beijing → Nanjing with one passenger and the second class picked. */
	private ChinaRailwaySubmitOrderActivity openSubmit() throws Exception {
		logIn(STUB.server, "zhangsan12306");
		orders.orders.clear();	// no unfinished order of another test
		Ticket ticket = new Ticket();
		ticket.setTrainNo("G101");
		ticket.setTrainDate("2030-05-01");
		ticket.setStartTime("06:44");
		ticket.setEndTime("10:30");
		ticket.setFromStationName("北京");
		ticket.setToStationName("南京");
		ticket.setFromStationTelecode("BJP");
		ticket.setToStationTelecode("NJH");
		ticket.setTrainLocation("P2");
		// The secretStr is built by RailwayOrders from the same train, stations and date the
		// ticket shows.
		ticket.setSecretStr(RailwayOrders.secretStr("G101", "BJP", "NJH", "2030-05-01"));
		Seat second = new Seat();
		second.setName("二等座");
		second.setSeatType("O");
		second.setPrice(443);
		second.setLeftCount(100);
		ticket.setSeats(new ArrayList<Seat>(Arrays.asList(second)));
		ChinaRailwaySubmitOrderActivity submit = Robolectric.buildActivity(ChinaRailwaySubmitOrderActivity.class,
				new Intent().putExtra("ticket", ticket)).setup().get();
		assertTrue(StubRule.pump(() -> captchaShown(submit, STUB.server, "randp")
				&& submit.findViewById(R.id.id_submit_order).isEnabled(), 10000));
		AdapterView<?> seats = (AdapterView<?>) submit.findViewById(R.id.id_ticket_type_gv);
		// Position 0 is the only seat in the list, the second class at 443.
		seats.performItemClick(null, 0, 0);
		Passenger li = new Passenger();
		li.setId("2");
		li.setName("李四");
		li.setTypeName("成人");
		li.setIdentifyTypeCode("1");
		li.setIdentifyNo("310101198505052345");
		Intent picked = new Intent().putParcelableArrayListExtra("passengers", new ArrayList<Passenger>(Arrays.asList(li)));
		submit.findViewById(R.id.id_passenger).performClick();
		// The click starts the passenger picker, and its intent is answered straight away with
		// RESULT_OK and 李四, so the picker screen is never built.
		shadowOf(submit).receiveResult(shadowOf(submit).getNextStartedActivity(), Activity.RESULT_OK, picked);
		// The captcha is tapped last, with the answer the server holds for this session's "randp"
		// captcha.
		tap((ImageView) submit.findViewById(R.id.id_check_code_image), rail.captchaAnswer(STUB.server, session(), "randp"));
		return submit;
	}

	@Test
	public void submitsAnOrderThroughTheChainAndOpensItsDetail() throws Exception {
		ChinaRailwaySubmitOrderActivity submit = openSubmit();
		// The third seat of G101 in the server data is the one this order draws on; its remaining
		// count is read before the submit.
		Data.Seat seat = STUB.server.data.train("G101").seats.get(2);
		int left = seat.left;
		submit.findViewById(R.id.id_submit_order).performClick();
		assertTrue(StubRule.pump(() -> shadowOf(submit).peekNextStartedActivity() != null, 20000));
		assertEquals(ChinaRailwayOrderDetailActivity.class.getName(),
				shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
		RailwayOrderArea.Order order = orders.orders.get(orders.orders.size() - 1);
		assertEquals("李四", order.tickets.get(0).passenger.name);
		assertEquals("NJH", order.tickets.get(0).to);
		assertEquals("unpaid", order.state);
		// A successful submit opens the detail, adds an unpaid order for 李四 to NJH, and takes
		// exactly one seat.
		assertEquals(left - 1, seat.left);
	}

	@Test
	public void aSubmitRefusedForNoSeatLeftShowsTheSiteMessage() throws Exception {
		ChinaRailwaySubmitOrderActivity submit = openSubmit();
		// Set after openSubmit, so the screen was built while seats were left and only the submit
		// meets the sold-out count.
		STUB.server.data.train("G101").seats.get(2).left = 0;	// sold out since the query
		int count = orders.orders.size();
		submit.findViewById(R.id.id_submit_order).performClick();
		assertTrue(StubRule.pump(() -> "很抱歉，二等座余票不足！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// The refusal shows the site's message, adds no order and starts no screen.
		assertEquals(count, orders.orders.size());
		assertTrue(shadowOf(submit).peekNextStartedActivity() == null);
		// The server data belongs to the class-wide rule and outlives this test, so the count is
		// put back for the tests after it.
		STUB.server.data.train("G101").seats.get(2).left = 100;
	}
}
