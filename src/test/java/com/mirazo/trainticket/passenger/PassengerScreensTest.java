/*
 * Exercises the passenger screens under Robolectric against the PassengerArea of the StubRule
 * server, plus the local copy in PassengerDao. Before each test, a new user id is logged in by
 * writing user_info preferences directly. Because of this, the server's per-user tourist list
 * starts empty and a test never sees another test's passengers. seed() puts tourists on the server
 * before a screen opens. The screens are then driven by clicks, and each started intent is built
 * into the next activity with next().
 */
package com.mirazo.trainticket.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.StubRule;
import com.mirazo.stub.PassengerArea;
import com.mirazo.trainticket.LoginStatus;
import com.mirazo.trainticket.QmpApplication;
import com.mirazo.trainticket.passenger.adapter.PassengerSelectedAdapter;
import com.mirazo.trainticket.passenger.bean.Passenger;
import com.mirazo.trainticket.passenger.db.PassengerDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Passengers on the app's own server: list, add, edit, delete, pick; a refused add. */
@RunWith(RobolectricTestRunner.class)
public class PassengerScreensTest {
	@ClassRule
	public static final StubRule STUB = new StubRule();
	/**
	 * Static, so it survives the new instance JUnit makes for each test and gives each login its
	 * own uid: 771, 772 and so on.
	 */
	private static int users;
	private String uid;

	/** Logged in on the own server as UserBiz keeps it after a login; the railway site not used. */
	@Before
	public void login() {
		uid = "77" + (++users);
		// commit() writes synchronously, so the keys are in place before any screen reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
				.putString("userid", uid).putString("mobile", "13800000000").putString("code", "c" + uid).commit();
		// Resets the static login status, which outlives a single test.
		QmpApplication.loginStatus = LoginStatus.UnLogin;
	}

	private PassengerArea.Tourist seed(String name, String number) {
		PassengerArea.Tourist t = new PassengerArea.Tourist();
		// Ids are 500 plus the user's tourist count plus ten per login; the second seed for user
		// 772 gets 500 + 1 + 20 = 521.
		t.id = String.valueOf(500 + STUB.server.area(PassengerArea.class).tourists(uid).size() + users * 10);
		t.uid = uid;
		t.name = name;
		t.identifyType = "身份证";
		t.identify = number;
		// Added straight to the server's list for uid; the returned object is the one the server
		// holds, so later edits show in its fields.
		STUB.server.area(PassengerArea.class).tourists(uid).add(t);
		return t;
	}

	private PassengerListActivity openList() throws Exception {
		PassengerListActivity list = Robolectric.buildActivity(PassengerListActivity.class).setup().get();
		// The list is ready when its adapter exists and the swipe refresh has stopped, that is
		// once the first load has come back.
		assertTrue(StubRule.pump(() -> list.adapter != null && !list.swipeRefresh.isRefreshing(), 5000));
		return list;
	}

	private static View row(PassengerListActivity list, int i) {
		// A fresh row view for position i, carrying the listeners the adapter sets, so clicks on
		// it act on the list.
		return list.adapter.getView(i, null, list.passengerList);
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the next started intent, checks it targets type, then builds and sets up that
		// activity from it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void addThenPullToRefresh() throws Exception {
		PassengerListActivity list = openList();
		assertEquals(0, list.adapter.getCount());
		list.findViewById(R.id.id_add_passenger).performClick();
		// Peeked, not taken, so next() still finds it and the same intent can be answered with
		// receiveResult below.
		Intent request = shadowOf(list).peekNextStartedActivity();
		PassengerAddActivity add = next(list, PassengerAddActivity.class);
		((EditText) add.findViewById(R.id.id_passenger_name_text)).setText("张三");
		add.findViewById(R.id.id_identify_type).performClick();
		// Choosing id_identify_4 in the type dialog makes the server store the type as 护照.
		ShadowDialog.getLatestDialog().findViewById(R.id.id_identify_4).performClick();
		((EditText) add.findViewById(R.id.id_identify_number_text)).setText("E12345678");
		// The right-hand title text saves the passenger.
		add.findViewById(R.id.id_right_text).performClick();
		assertTrue(StubRule.pump(add::isFinishing, 5000));
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// RESULT_OK makes the list reload.
		shadowOf(list).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(StubRule.pump(() -> list.adapter.getCount() == 1, 5000));
		assertEquals("E12345678", ((TextView) row(list, 0).findViewById(R.id.id_passenger_identify)).getText().toString());
		assertEquals("护照", STUB.server.area(PassengerArea.class).tourists(uid).get(0).identifyType);

		seed("李四", "110101199202021111");
		// A down at y 10, a move to 600 and an up give the swipe layout a long downward drag; the
		// refresh it starts fetches the tourist seeded just before.
		int[] pull = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			list.swipeRefresh.onTouchEvent(MotionEvent.obtain(0, 0, pull[i], 10, i == 0 ? 10 : 600, 0));
		}
		assertTrue(StubRule.pump(() -> list.adapter.getCount() == 2, 5000));
		// The newly seeded tourist is the second row.
		assertEquals("李四", ((TextView) row(list, 1).findViewById(R.id.id_passenger_name)).getText().toString());
	}

	@Test
	public void refusedAddShowsItsMessage() throws Exception {
		PassengerAddActivity add = Robolectric.buildActivity(PassengerAddActivity.class).setup().get();
		((EditText) add.findViewById(R.id.id_passenger_name_text)).setText("  ");
		((EditText) add.findViewById(R.id.id_identify_number_text)).setText("110101199001011234");
		// A name of only spaces with a valid number must end with this toast, the screen still
		// open and nothing stored for uid.
		add.findViewById(R.id.id_right_text).performClick();
		assertTrue(StubRule.pump(() -> "乘客姓名不能为空".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(!add.isFinishing() && STUB.server.area(PassengerArea.class).tourists(uid).isEmpty());
	}

	@Test
	public void editThenDelete() throws Exception {
		PassengerArea.Tourist t = seed("王五", "110101199303033333");
		PassengerListActivity list = openList();
		row(list, 0).findViewById(R.id.id_passenger_edit).performClick();
		PassengerEditActivity edit = next(list, PassengerEditActivity.class);
		((EditText) edit.findViewById(R.id.id_passenger_name_text)).setText("王小五");
		edit.findViewById(R.id.id_submit).performClick();
		assertTrue(StubRule.pump(edit::isFinishing, 5000));
		// The server's own object carries the new name.
		assertEquals("王小五", t.name);

		// The edit screen is opened again, this time to delete from it.
		row(list, 0).findViewById(R.id.id_passenger_edit).performClick();
		PassengerEditActivity delete = next(list, PassengerEditActivity.class);
		View button = delete.findViewById(R.id.id_delete);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Clicking button2 of the niftymodaldialogeffects confirmation goes on with the delete.
		confirm.findViewById(com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button2).performClick();
		assertTrue(StubRule.pump(delete::isFinishing, 5000));
		assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
		assertTrue(STUB.server.area(PassengerArea.class).tourists(uid).isEmpty());
	}

	@Test
	public void pickOneToFive() throws Exception {
		// Six tourists, one more than the five a pick allows.
		for (int i = 0; i < 6; i++) {
			seed("乘客" + i, "11010119900101000" + i);
		}
		PassengerListActivity list = openList();
		for (int i = 0; i < 6; i++) {
			row(list, i).findViewById(R.id.id_passenger_select).performClick();
		}
		list.findViewById(R.id.id_right_text).performClick();
		// Confirming six shows the ticket_count_limit toast and keeps the screen open.
		assertEquals(list.getString(R.string.ticket_count_limit), ShadowToast.getTextOfLatestToast());
		// Tapping row 5 again unselects it, leaving five.
		row(list, 5).findViewById(R.id.id_passenger_select).performClick();
		list.findViewById(R.id.id_right_text).performClick();
		assertTrue(list.isFinishing());
		ArrayList<Passenger> picked = shadowOf(list).getResultIntent().getParcelableArrayListExtra("passengers");
		assertEquals(5, picked.size());
		// The fifth picked passenger, 乘客4, is the last of rows 0 to 4.
		assertEquals("乘客4", picked.get(4).getName());
	}

	/** A passenger with no mobile on the server still lists; a picked soldier leaves the order on its button. */
	@Test
	public void aPassengerWithNoMobileListsAndAPickedSoldierCanBeDropped() throws Exception {
		// The mobile is cleared on the server's copy before the list loads.
		seed("钱七", "110101199404044444").mobile = null;
		PassengerListActivity list = openList();
		assertEquals(1, list.adapter.getCount());
		assertEquals("钱七", ((TextView) row(list, 0).findViewById(R.id.id_passenger_name)).getText().toString());

		Passenger soldier = list.adapter.getPassenger(0);
		// The list's own passenger, given this type name, is put in a separate picked list.
		soldier.setTypeName("残疾军人");
		List<Passenger> picked = new ArrayList<Passenger>(Collections.singletonList(soldier));
		PassengerSelectedAdapter selected = new PassengerSelectedAdapter(list, picked, false);
		// Tapping the select button in the selected adapter's row removes the passenger from the
		// list passed to the adapter, which is changed in place.
		selected.getView(0, null, list.passengerList).findViewById(R.id.id_passenger_select).performClick();
		assertEquals(0, picked.size());
	}

	/** The offline list (network failure) holds only the asking user's passengers. */
	@Test
	public void offlineListIsPerUser() {
		Passenger mine = new Passenger();
		mine.setId("900");
		mine.setUid(uid);
		mine.setName("赵六");
		PassengerDao dao = new PassengerDao(RuntimeEnvironment.getApplication());
		// replaceAll stores the one passenger; queryAll filters by uid, so another id gets none.
		dao.replaceAll(Collections.singletonList(mine));
		List<Passenger> other = dao.queryAll("someone-else");
		assertEquals(0, other.size());
		assertEquals("赵六", dao.queryAll(uid).get(0).getName());
	}
}
