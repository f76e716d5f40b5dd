/*
 * Logs new stub-server accounts in through LoginActivity and checks the toast, the session UserBiz
 * stores, and where the app goes next. Robolectric records started activities instead of launching
 * them, so each test builds the next screen itself from the recorded intent. Each account comes
 * from Accounts.create, so it exists on the server but has no session in the app yet.
 */
package com.mirazo.trainticket.user;

import static com.mirazo.trainticket.user.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mirazo.R;
import com.mirazo.StubRule;
import com.mirazo.stub.UserArea;
import com.mirazo.trainticket.MainTabActivity;
import com.mirazo.trainticket.SubmitOrderActivity;
import com.mirazo.trainticket.ticket.bean.Ticket;
import com.mirazo.trainticket.user.biz.UserBiz;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@ClassRule
	public static final StubRule STUB = new StubRule();

	/** From the personal tab: log in, the tab hears com.mirazo.login and hides its login row. */
	@Test
	public void logInFromCenterTab() throws Exception {
		UserArea.User u = Accounts.create(STUB.server);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.id_navi_center).performClick();
		// The result of this wait is not asserted; it only gives the personal tab up to 2000 ms to
		// put its login row in place.
		StubRule.pump(() -> main.findViewById(R.id.id_login) != null, 2000);
		View loginRow = main.findViewById(R.id.id_login);
		assertEquals(View.VISIBLE, loginRow.getVisibility());
		loginRow.performClick();
		// The tab's click only records an intent; building LoginActivity from it below carries
		// over whatever extras the tab set.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		type(login.getWindow().getDecorView(), R.id.id_mobile, u.mobile);
		type(login.getWindow().getDecorView(), R.id.id_password, "123456");
		login.findViewById(R.id.id_login).performClick();
		assertTrue(StubRule.pump(login::isFinishing, 5000));
		// This condition never holds, so the call only spends its 100 ms timeout, which lets
		// queued work such as the toast and the broadcast run before the checks.
		StubRule.pump(() -> false, 100);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(u.userid, new UserBiz(login).getUserInfo().get("userid"));
		// loginRow is the view found before logging in, so this shows that the tab that was
		// already open hid the row, without being rebuilt.
		assertEquals(View.GONE, loginRow.getVisibility());
	}

	/** From a query result the ticket goes on to the order form after the login. */
	@Test
	public void logInFromQueryResultForwardsTicket() throws Exception {
		UserArea.User u = Accounts.create(STUB.server);
		Ticket ticket = new Ticket();
		ticket.setTrainNo("G101");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("ticket", ticket).putExtra("fromQueryResult", true);
		// The fromQueryResult extra sends LoginActivity on to the order form after login instead
		// of only closing.
		Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login.getWindow().getDecorView(), R.id.id_mobile, u.mobile);
		type(login.getWindow().getDecorView(), R.id.id_password, "123456");
		login.findViewById(R.id.id_login).performClick();
		assertTrue(StubRule.pump(login::isFinishing, 5000));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), next.getComponent().getClassName());
		// The ticket was built with setTrainNo but is read back through getStationTrainCode, so
		// this passes only if Ticket returns the train number there.
		assertEquals("G101", ((Ticket) next.getParcelableExtra("ticket")).getStationTrainCode());
	}

	@Test
	public void wrongPasswordRefused() throws Exception {
		UserArea.User u = Accounts.create(STUB.server);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login.getWindow().getDecorView(), R.id.id_mobile, u.mobile);
		type(login.getWindow().getDecorView(), R.id.id_password, "654321");
		login.findViewById(R.id.id_login).performClick();
		assertTrue(StubRule.pump(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(login.isFinishing());
		assertFalse(new UserBiz(login).isLogin());
	}
}
