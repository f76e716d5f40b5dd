/*
 * Exercises the railway order screens against the RailwayOrderArea of StubRule's server. It covers
 * the order list with its pages and pulls, the order detail opened from the list or with no order
 * number, and cancel, both pay choices, refund and endorse. Before each test, signIn adds a new
 * account with a checked phone and logs the app's session in to it, so each test's counts depend
 * only on the orders it places. Tests set order state straight on the server objects and read them
 * back to see what the screens sent. Every screen is built from the intent its caller started and
 * waited on with StubRule.pump.
 */
package com.mirazo.trainticket.help12306;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mirazo.R;
import com.mirazo.StubRule;
import com.mirazo.stub.RailwayArea;
import com.mirazo.stub.RailwayOrderArea;
import com.mirazo.trainticket.MainTabActivity;
import com.mirazo.trainticket.ChinaRailwaySubmitOrderActivity;
import com.mirazo.trainticket.QueryResultActivity;
import com.mirazo.trainticket.help12306.bean.ChinaRailwayOrder;
import com.mirazo.trainticket.order.OrderListActivity;
import com.mirazo.trainticket.ticket.bean.Ticket;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The railway account's orders: lists, detail, cancel, pay, refund and endorse, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RailwayOrdersTest {
	@ClassRule
	public static final StubRule STUB = new StubRule();
	/**
	 * JUnit makes a new instance for each test, so the counter is static to keep counting across
	 * them: the accounts are named rail1, rail2 and so on, and no two tests share one.
	 */
	private static int users;

	private RailwayOrderArea area;
	private String user;

	/** Logs a fresh account (phone checked) in to the session the app started with. */
	@Before
	public void signIn() throws Exception {
		// settle has to come before logIn, because logIn uses the session the application's own
		// first requests opened.
		RailwaySiteTest.settle();
		area = STUB.server.area(RailwayOrderArea.class);
		user = "rail" + (++users);
		RailwayArea.Account account = new RailwayArea.Account();
		account.mobile_checked = true;
		STUB.server.area(RailwayArea.class).accounts.put(user, account);
		RailwaySiteTest.logIn(STUB.server, user);
	}

	/**
	 * Each order placed here has one passenger and is dated inDays(10); the train, the stations
	 * and the seat type come from the caller.
	 */
	private RailwayOrderArea.Order order(String train, String from, String to, String seat) {
		return area.addOrder(user, train, from, to, RailwayOrderArea.inDays(10), seat,
				Arrays.asList(new RailwayOrderArea.Passenger("张三", "1", "二代身份证", "110101199001011234", 1)));
	}

	private static ChinaRailwayOrderDetailActivity detail(Intent intent) throws InterruptedException {
		ChinaRailwayOrderDetailActivity a = Robolectric.buildActivity(ChinaRailwayOrderDetailActivity.class, intent).setup().get();
		ListView tickets = (ListView) a.findViewById(R.id.id_order);
		// Ready means the ticket list has an adapter and the loading view is gone. The pump result
		// is not asserted here, so after a timeout the test goes on and fails at its next check.
		StubRule.pump(() -> tickets.getAdapter() != null && a.findViewById(R.id.id_loading).getVisibility() == View.GONE, 20000);
		return a;
	}

	/** As the order list opens a paid order: the detail fetches it again by its number. */
	private static Intent fromList(String sequenceNo) {
		// Only the sequence number is set on the order, so anything the detail shows has to come
		// from the server's reply.
		ChinaRailwayOrder order = new ChinaRailwayOrder();
		order.setSequence_no(sequenceNo);
		return new Intent().putExtra("type", 0).putExtra("ticket", order).putExtra("fromOrderList", true);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void clickDialogButton(int which) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A which of 1 presses button1 of the dialog library's layout and any other value presses
		// button2, always on the latest dialog shown.
		dialog.findViewById(which == 1 ? com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button1
				: com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button2).performClick();
	}

	/** What the list widget does when the user lets go of a pull. */
	@SuppressWarnings("unchecked")
	private static void pull(PullToRefreshListView view, boolean up) throws Exception {
		// The listener sits in a private field of PullToRefreshBase and is read by reflection.
		// Calling it directly runs the app's refresh handler with no touch gesture. In these
		// tests, up loads the next page and down reloads from the start.
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(view);
		if (up) {
			listener.onPullUpToRefresh(view);
		} else {
			listener.onPullDownToRefresh(view);
		}
	}

	@Test
	public void unfinishedOrderOpensFromTheListsAndPages() throws Exception {
		// One unpaid order and nine paid ones give the list more than its first page of paid
		// orders.
		RailwayOrderArea.Order unpaid = order("G101", "BJP", "SHH", "O");
		for (int i = 0; i < 9; i++) {
			area.pay(order("D301", "BJP", "NJH", "O").sequenceNo);
		}
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.id_navi_order).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.id_chinarailway_order).performClick();
		StubRule.pump(() -> shadowOf(main).peekNextStartedActivity() != null, 20000);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());

		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, next).setup().get();
		// FragmentPagerAdapter tags the page at position 0 of the pager this way.
		Fragment current = list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_pager + ":0");
		PullToRefreshListView pull = (PullToRefreshListView) current.getView().findViewById(R.id.id_pull_to_refresh_listview);
		ListView rows = pull.getRefreshableView();
		// the list loads by itself when it opens
		assertTrue(StubRule.pump(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - 2 == 9, 20000));
		// the unfinished order first, then the first page of 8 current orders
		View first = rows.getAdapter().getView(1, null, rows);
		assertEquals("订单号：" + unpaid.sequenceNo, ((TextView) first.findViewById(R.id.id_order_id)).getText().toString());
		pull(pull, true);
		// The pull up brings in the ninth paid order, so the count goes from 9 to 10.
		StubRule.pump(() -> rows.getAdapter().getCount() - 2 == 10, 20000);

		// The click uses position 1, the same row as the view read above.
		rows.performItemClick(first, 1, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(ChinaRailwayOrderDetailActivity.class.getName(), open.getComponent().getClassName());
		ChinaRailwayOrderDetailActivity d = detail(open);
		assertEquals("订单号：" + unpaid.sequenceNo, text(d, R.id.id_order_id));
		for (String label : new String[] { "订单号", "下单", "支付金额" }) {
			// Each label must appear exactly once in the detail's scroll view.
			assertEquals(label, 1, StubRule.textsWith(d.findViewById(R.id.id_sv), label));
		}
		assertEquals(View.VISIBLE, d.findViewById(R.id.id_pay).getVisibility());

		// the cancel's broadcast reloads the list, which drops the order
		d.findViewById(R.id.id_cancel).performClick();
		// The reload shows only the first page again, so the count falls from 10 to 8: the
		// cancelled order leaves and the ninth paid order is no longer loaded.
		assertTrue(StubRule.pump(() -> !pull.isRefreshing() && rows.getAdapter().getCount() - 2 == 8, 20000));
		assertEquals("cancelled", unpaid.state);
	}

	@Test
	public void aPullWithNoOrdersLeftEmptiesTheList() throws Exception {
		RailwayOrderArea.Order unpaid = order("G101", "BJP", "SHH", "O");
		// Built with no intent, so the list loads just this account's single unpaid order.
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		Fragment current = list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_pager + ":0");
		PullToRefreshListView pull = (PullToRefreshListView) current.getView().findViewById(R.id.id_pull_to_refresh_listview);
		ListView rows = pull.getRefreshableView();
		assertTrue(StubRule.pump(() -> rows.getAdapter() != null && rows.getCount() - 2 == 1, 20000));
		unpaid.state = "cancelled";	// on the site, from elsewhere
		pull(pull, false);
		// Only the pull down makes the list ask the server again and see that the order is gone.
		assertTrue(StubRule.pump(() -> rows.getCount() - 2 == 0, 20000));
	}

	@Test
	public void cancelTheUnfinishedOrder() throws Exception {
		RailwayOrderArea.Order unpaid = order("G101", "BJP", "SHH", "O");
		// as the submit chain opens it after a plain order: no number, the first unfinished order
		ChinaRailwayOrderDetailActivity d = detail(new Intent().putExtra("isEndrose", false));
		assertEquals("订单号：" + unpaid.sequenceNo, text(d, R.id.id_order_id));
		d.findViewById(R.id.id_cancel).performClick();
		// Once the order is cancelled, the detail hides its order view, and that is what the test
		// waits for.
		StubRule.pump(() -> d.findViewById(R.id.id_sv).getVisibility() == View.GONE, 20000);
		assertEquals("cancelled", unpaid.state);
	}

	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		static String url;
		static byte[] body;

		@Implementation
		protected void postUrl(String u, byte[] b) {
			url = u;
			body = b;
		}
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void payPostsTheStandInsFormThenMarksPaidOnYes() throws Exception {
		RailwayOrderArea.Order unpaid = order("G101", "BJP", "SHH", "O");
		ChinaRailwayOrderDetailActivity d = detail(new Intent());
		// the Alipay client choice posts the form from the screen's own WebView, with no pay screen
		PostingWebView.url = null;
		d.findViewById(R.id.id_pay).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_button1).performClick();
		assertTrue(StubRule.pump(() -> PostingWebView.url != null, 20000));
		// The first choice posts the form from the detail's own WebView and starts no activity.
		assertTrue(shadowOf(d).peekNextStartedActivityForResult() == null);

		d.findViewById(R.id.id_pay).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The second choice starts ChinaRailwayPayActivity for a result; the test builds that
		// screen from the started intent.
		popup.getContentView().findViewById(R.id.id_button2).performClick();
		StubRule.pump(() -> shadowOf(d).peekNextStartedActivityForResult() != null, 20000);
		Intent pay = shadowOf(d).getNextStartedActivityForResult().intent;
		Activity payScreen = Robolectric.buildActivity(ChinaRailwayPayActivity.class, pay).setup().get();

		// what the WebView would send: the stand-in's pay page takes it as its own form, still unpaid
		HttpURLConnection c = (HttpURLConnection) new URL(PostingWebView.url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(PostingWebView.body);
		}
		assertEquals(200, c.getResponseCode());
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("待支付"));
		// The server keeps the last posted form, and payForms maps its tranData back to this
		// order's number.
		assertEquals(unpaid.sequenceNo, area.payForms.get(area.lastPayPost.get("tranData")));

		area.pay(unpaid.sequenceNo);
		// The order is paid on the server first. Finishing the pay screen then yields the
		// RESULT_OK it had set, and that result is handed to the detail.
		payScreen.finish();	// back from the pay page: the result is set by then
		assertEquals(Activity.RESULT_OK, shadowOf(payScreen).getResultCode());
		shadowOf(d).receiveResult(pay, shadowOf(payScreen).getResultCode(), null);
		clickDialogButton(2); // 是
		// Confirming with button 2 makes the detail check the order again. Once it is paid, the
		// operation bar hides.
		StubRule.pump(() -> d.findViewById(R.id.id_order_operation).getVisibility() == View.GONE, 20000);
		assertEquals("paid", unpaid.state);
	}

	@Test
	public void refundAPaidTicket() throws Exception {
		RailwayOrderArea.Order paid = order("G101", "BJP", "SHH", "O");
		area.pay(paid.sequenceNo);
		ChinaRailwayOrderDetailActivity d = detail(fromList(paid.sequenceNo));
		ListView tickets = (ListView) d.findViewById(R.id.id_order);
		// Each press fetches a fresh row view from the adapter, because the refund button lives on
		// the ticket's row.
		tickets.getAdapter().getView(0, null, tickets).findViewById(R.id.id_refund).performClick();
		StubRule.pump(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
		clickDialogButton(1); // 取消: nothing happens
		// Cancelling the dialog leaves the ticket's status at "a"; only the second press,
		// confirmed, moves it to "c".
		assertEquals("a", paid.tickets.get(0).status);
		tickets.getAdapter().getView(0, null, tickets).findViewById(R.id.id_refund).performClick();
		StubRule.pump(() -> ShadowDialog.getLatestDialog().isShowing(), 20000);
		clickDialogButton(2); // 确认
		StubRule.pump(() -> "退票成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertEquals("c", paid.tickets.get(0).status);
	}

	@Test
	public void endorseOntoACheaperTrain() throws Exception {
		RailwayOrderArea.Order paid = order("G101", "BJP", "SHH", "O");
		area.pay(paid.sequenceNo);
		ChinaRailwayOrderDetailActivity d = detail(fromList(paid.sequenceNo));
		d.findViewById(R.id.id_endorse).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((android.widget.CheckBox) popup.getContentView().findViewById(R.id.select)).setChecked(true);
		popup.getContentView().findViewById(R.id.confirm).performClick();
		StubRule.pump(() -> shadowOf(d).peekNextStartedActivity() != null, 20000);
		Intent query = shadowOf(d).getNextStartedActivity();
		assertEquals(QueryResultActivity.class.getName(), query.getComponent().getClassName());
		assertTrue(query.getBooleanExtra("isEndorse", false));

		// the query in endorse mode: D301 goes to the submit screen in endorse mode, its submit to the new detail
		QueryResultActivity q = Robolectric.buildActivity(QueryResultActivity.class, query).setup().get();
		ListView trains = (ListView) q.findViewById(R.id.id_listview);
		StubRule.pump(() -> trains.getCount() > 0, 20000);
		// Every D301 row is clicked, so the submit screen opens for that train whatever its
		// position in the results.
		for (int i = 0; i < trains.getCount(); i++) {
			if ("D301".equals(((Ticket) trains.getItemAtPosition(i)).getTrainNo())) {
				trains.performItemClick(null, i, 0);
			}
		}
		StubRule.pump(() -> shadowOf(q).peekNextStartedActivity() != null, 20000);
		ChinaRailwaySubmitOrderActivity submit = Robolectric.buildActivity(ChinaRailwaySubmitOrderActivity.class,
				shadowOf(q).getNextStartedActivity()).setup().get();
		// The submit button is enabled only once the screen is ready and a captcha for "randp" is
		// on show; the answer tapped next is read from the server for this same session.
		StubRule.pump(() -> RailwaySiteTest.captchaShown(submit, STUB.server, "randp") && submit.findViewById(R.id.id_submit_order).isEnabled(), 20000);
		((AdapterView<?>) submit.findViewById(R.id.id_ticket_type_gv)).performItemClick(null, 1, 0); // 二等座
		RailwaySiteTest.tap((ImageView) submit.findViewById(R.id.id_check_code_image),
				STUB.server.area(RailwayArea.class).captchaAnswer(STUB.server, RailwaySiteTest.session(), "randp"));
		submit.findViewById(R.id.id_submit_order).performClick();
		StubRule.pump(() -> shadowOf(submit).peekNextStartedActivity() != null, 20000);
		ChinaRailwayOrderDetailActivity after = detail(shadowOf(submit).getNextStartedActivity());
		StubRule.pump(() -> after.findViewById(R.id.id_endrose_ticket).getVisibility() == View.VISIBLE, 20000);
		// The new detail offers the endorse button and shows the fare difference to be returned.
		assertEquals("退还票款差价:￥144.0", text(after, R.id.id_return_money));
		after.findViewById(R.id.id_endrose_ticket).performClick();
		StubRule.pump(() -> "d".equals(paid.tickets.get(0).status), 20000);
		// The endorse marks the old ticket "d" and adds a second ticket with status "f" to the
		// same order.
		assertEquals(Arrays.asList("d", "f"), statuses(paid));
	}

	/**
	 * Lists the ticket statuses in ticket order; an order with no tickets gives an empty list.
	 */
	private static List<String> statuses(RailwayOrderArea.Order o) {
		List<String> list = new ArrayList<String>();
		for (RailwayOrderArea.Ticket t : o.tickets) {
			list.add(t.status);
		}
		return list;
	}
}
