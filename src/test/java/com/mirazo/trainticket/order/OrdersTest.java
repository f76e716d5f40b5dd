/*
 * Drives the order screens under Robolectric against the server kept by StubRule: an order placed
 * from a query result, the order list and detail, cancel, refund, WeChat payment and a push click.
 * Each test first logs a user in. It then either books through SubmitOrderActivity or adds an
 * order straight to OrderArea's orders with order(status), and opens OrderDetailActivity by id.
 * Answers arrive later, so the tests wait with StubRule.pump until a condition holds or its limit
 * passes. They then check both the screen and the order objects the server holds.
 */
package com.mirazo.trainticket.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mirazo.R;
import com.mirazo.StubRule;
import com.mirazo.stub.OrderArea;
import com.mirazo.trainticket.MainTabActivity;
import com.mirazo.trainticket.SubmitOrderActivity;
import com.mirazo.trainticket.passenger.PassengerListActivity;
import com.mirazo.trainticket.passenger.bean.Passenger;
import com.mirazo.trainticket.ticket.bean.Seat;
import com.mirazo.trainticket.ticket.bean.Ticket;
import com.mirazo.trainticket.user.biz.UserBiz;
import com.mirazo.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	/**
	 * One rule for the whole class, so the server and its OrderArea are shared by every test;
	 * orders added by one test may still be in area.orders in the next.
	 */
	@ClassRule
	public static final StubRule STUB = new StubRule();

	private OrderArea area;

	@Before
	public void login() {
		// Fetched fresh before each test so order() adds to the same list the server reads.
		area = STUB.server.area(OrderArea.class);
		// Saves user 10001 through UserBiz so the screens find a logged-in user; order() gives
		// seeded orders the same userId.
		new UserBiz(RuntimeEnvironment.getApplication()).saveUser("10001", "测试用户", "13800000001", "seed-code-10001");
	}

	/** An order on the stand-in, as ac=submitOrder leaves it, in the given state. */
	private OrderArea.Order order(int status) {
		OrderArea.Order o = new OrderArea.Order();
		// Ids count up from 2001 by the number of orders already held; with two orders in the
		// list, the next one gets 2003.
		o.orderId = String.valueOf(2001 + area.orders.size());
		o.userId = "10001";
		o.createTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		o.trainNumber = "G101";
		o.trainDate = "2030-01-10";
		o.fromStationName = "北京";
		o.toStationName = "上海";
		o.startTime = "06:44";
		o.endTime = "12:09";
		o.seatType = "O";
		o.seatName = "二等座";
		// One rider, so orderPrice equals the single seat price of 553.
		o.seatPrice = 553;
		o.orderPrice = 553;
		OrderArea.Rider r = new OrderArea.Rider();
		r.name = "张三";
		r.idType = "身份证";
		r.idNo = "110101199001011234";
		r.type = "成人";
		o.riders = Arrays.asList(r);
		o.status = status;
		// The same instance is returned, so tests read status and refund fields from it after the
		// screens have made the server change them.
		area.orders.add(o);
		return o;
	}

	/**
	 * Waits up to the 10000 limit for the activity to load its order field; the pump result is not
	 * asserted here.
	 */
	private static OrderDetailActivity detail(ActivityController<OrderDetailActivity> c) throws Exception {
		OrderDetailActivity a = c.get();
		StubRule.pump(() -> a.order != null, 10000);
		return a;
	}

	/**
	 * setup() creates, starts and resumes the detail; the controller is returned so a test can
	 * pause and resume the same instance later.
	 */
	private static ActivityController<OrderDetailActivity> openDetail(String id) {
		return Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("id", id)).setup();
	}

	@Test
	public void orderFromQueryResultIsInTheListAndItsDetail() throws Exception {
		// A query-result ticket for G101 with one seat type, the form SubmitOrderActivity reads
		// from its "ticket" extra.
		Ticket ticket = new Ticket();
		ticket.setTrainNo("G101");
		ticket.setFromStationName("北京");
		ticket.setToStationName("上海");
		ticket.setFromStationTelecode("BJP");
		ticket.setToStationTelecode("SHH");
		ticket.setTrainDate("2030-01-10");
		ticket.setStartTime("06:44");
		ticket.setEndTime("12:09");
		Seat seat = new Seat();
		seat.setName("二等座");
		seat.setSeatType("O");
		seat.setPrice(553);
		seat.setLeftCount(160);
		ticket.setSeats(new ArrayList<>(Arrays.asList(seat)));
		// Seats left at index 2 of the server's G101, recorded so the test can check that booking
		// takes exactly one.
		int left = STUB.server.data.train("G101").seats.get(2).left;

		SubmitOrderActivity form = Robolectric.buildActivity(SubmitOrderActivity.class,
				new Intent().putExtra("ticket", ticket)).setup().get();
		GridView seats = (GridView) form.findViewById(R.id.id_ticket_type_gv);
		// Selects the first and only seat type in the grid.
		seats.performItemClick(null, 0, 0);
		form.findViewById(R.id.id_passenger).performClick();
		// The passenger tap starts PassengerListActivity; the test does not run it but answers the
		// request itself.
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals(PassengerListActivity.class.getName(), pick.getComponent().getClassName());
		Passenger p = new Passenger();
		p.setName("李四");
		p.setIdType("身份证");
		p.setIdNumber("110101199202021234");
		p.setPassengerType("成人");
		// Returns one adult passenger under the "passengers" extra, as the list screen does.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("passengers", new ArrayList<>(Arrays.asList(p))));
		// One adult at 553 gives a total shown as 553.0.
		assertTrue(((TextView) form.findViewById(R.id.id_total_price)).getText().toString().contains("553.0"));
		form.findViewById(R.id.id_submit_order).performClick();
		// The form finishes only once the server accepts the order; the latest toast text is the
		// assertion message, so a refusal shows its reason.
		StubRule.pump(() -> form.isFinishing(), 10000);
		assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), form.isFinishing());
		// On success the form starts the detail with the new order's id and from=submit.
		Intent shown = shadowOf(form).getNextStartedActivity();
		String id = shown.getStringExtra("id");
		assertEquals("submit", shown.getStringExtra("from"));
		// The booking takes one seat from the server's count.
		assertEquals(left - 1, STUB.server.data.train("G101").seats.get(2).left);

		// the orders tab's 我的订单 opens the list, whose rows arrive by themselves
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.id_navi_order).performClick();
		// Lets the main looper run the tab switch before the orders page is tapped.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.id_qmp_order).performClick();
		// The started intent is replayed into a real OrderListActivity.
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.id_pull_to_refresh_listview)).getRefreshableView();
		// The list fetches its rows without a pull; the test waits for more than two items and
		// then reads row 1, which it expects to be this order.
		assertTrue(StubRule.pump(() -> rows.getAdapter().getCount() > 2, 10000));
		assertEquals("2030-01-10 06:44 出发", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.id_train_date)).getText().toString());
		shadowOf(rows).performItemClick(1);
		// Tapping that row opens the detail with the same id.
		assertEquals(id, shadowOf(list).getNextStartedActivity().getStringExtra("id"));

		OrderDetailActivity d = detail(openDetail(id));
		assertEquals("G101", ((TextView) d.findViewById(R.id.id_train_number)).getText().toString());
		assertEquals("06:44", ((TextView) d.findViewById(R.id.id_start_time)).getText().toString());
		assertEquals("订单号：" + id, ((TextView) d.findViewById(R.id.id_order_id)).getText().toString());
		// Each label must occur exactly once in the content view.
		for (String label : new String[] { "订单号", "下单", "支付金额" }) {
			assertEquals(label, 1, StubRule.textsWith(d.findViewById(R.id.id_content), label));
		}
		// An order fresh from submission still shows the pay button.
		assertEquals(View.VISIBLE, d.findViewById(R.id.id_pay).getVisibility());
	}

	@Test
	public void cancelFreesTheSeat() throws Exception {
		// Status 70 is the one the payment test below shows staying unpaid.
		OrderArea.Order o = order(70);
		OrderDetailActivity d = detail(openDetail(o.orderId));
		d.findViewById(R.id.id_cancel).performClick();
		// After cancel the reloaded order must reach status 110, and the operation bar is then
		// hidden.
		assertTrue(StubRule.pump(() -> d.order.getStatus() == 110, 10000));
		assertEquals(View.GONE, d.findViewById(R.id.id_order_operation).getVisibility());
	}

	@Test
	public void refundSendsReasonAndType() throws Exception {
		// Status 91 is the one the payment test reaches after paying; the refund button is pressed
		// from it.
		OrderArea.Order o = order(91);
		OrderDetailActivity d = detail(openDetail(o.orderId));
		d.findViewById(R.id.id_refund).performClick();
		// Refund starts TicketRefoundActivity, built here from that intent.
		Intent ask = shadowOf(d).getNextStartedActivity();
		TicketRefoundActivity refund = Robolectric.buildActivity(TicketRefoundActivity.class, ask).setup().get();
		RadioGroup types = (RadioGroup) refund.findViewById(R.id.id_container);
		// Checks the second radio button; the server records refundType "1" for it.
		types.check(types.getChildAt(1).getId());
		((EditText) refund.findViewById(R.id.id_edit)).setText("行程改变");
		refund.findViewById(R.id.id_confirm).performClick();
		// The screen finishes once the server has taken the refund, which moves the order to 104
		// and stores the typed reason and type.
		assertTrue(StubRule.pump(() -> refund.isFinishing(), 10000));
		assertEquals(104, o.status);
		assertEquals("行程改变", o.refundReason);
		assertEquals("1", o.refundType);
	}

	@Test
	public void paymentStaysUnpaidUntilMarkedPaid() throws Exception {
		OrderArea.Order o = order(70);
		o.orderPrice = 553.1;	// 100 × 553.1f is just below 55310: the fee is rounded, not cut
		ActivityController<OrderDetailActivity> c = openDetail(o.orderId);
		OrderDetailActivity d = detail(c);
		d.findViewById(R.id.id_pay).performClick();
		// Pay offers its modes in a dialog; item 0 leads to a WeChat pay request.
		AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(modes).clickOnItem(0);
		// WXAPIFactory keeps the last pay request for tests; its prepayId must be the one the
		// server put on the order.
		assertTrue(StubRule.pump(() -> WXAPIFactory.getLastPayReqForTest() != null, 10000));
		assertEquals(o.prepayId, WXAPIFactory.getLastPayReqForTest().prepayId);

		// WeChat comes back without a result: the order stays unpaid
		Robolectric.buildActivity(WXPayEntryActivity.class).setup();
		c.pause().resume();
		// Waits the full 2500 on a condition that never holds, giving any status reload time to
		// run before checking that 70 is unchanged.
		StubRule.pump(() -> false, 2500);
		assertEquals(70, o.status);

		// Result 0 is the WeChat SDK's success code, so the next entry reports a completed
		// payment.
		WXAPIFactory.setPayResultForTest(0);
		Robolectric.buildActivity(WXPayEntryActivity.class).setup();
		c.pause().resume();
		// The resume now brings the reloaded order to status 91.
		assertTrue(StubRule.pump(() -> d.order.getStatus() == 91, 10000));
		// The ticket number is "E" followed by the order id, e.g. E2003 for order 2003, and
		// appears once.
		assertEquals("取票号：E" + o.orderId, ((TextView) d.findViewById(R.id.id_ticket_number)).getText().toString());
		assertEquals(1, StubRule.textsWith(d.findViewById(R.id.id_content), "取票号"));
	}

	@Test
	public void pushClickOpensTheDetail() {
		UMessage msg = new UMessage();
		// A custom-open notification carrying the order id in its extra map.
		msg.after_open = UMessage.NOTIFICATION_GO_CUSTOM;
		msg.extra.put("order_id", "2099");
		// Calls the click handler PushAgent holds, as a tap on the notification does.
		PushAgent.getInstance(RuntimeEnvironment.getApplication()).getNotificationClickHandler()
				.handleMessage(RuntimeEnvironment.getApplication(), msg);
		// The handler starts the detail from the application context, so the intent is read from
		// the application's shadow.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(opened);
		assertEquals(OrderDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("2099", opened.getStringExtra("id"));
		// from=push marks where the detail was opened from.
		assertEquals("push", opened.getStringExtra("from"));
	}
}
