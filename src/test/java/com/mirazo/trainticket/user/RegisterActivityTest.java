/*
 * Registers a new mobile number through LoginActivity and RegisterActivity against the stub
 * server. The texted code must create the account, save it as the session and return RESULT_OK; a
 * login screen opened from a query result then goes on to the order form. A code that was never
 * sent must be refused and create no account.
 */
package com.mirazo.trainticket.user;

import static com.mirazo.trainticket.user.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mirazo.R;
import com.mirazo.StubRule;
import com.mirazo.stub.UserArea;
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
public class RegisterActivityTest {
	@ClassRule
	public static final StubRule STUB = new StubRule();

	/** Register with the texted code: logged in, and the login screen (from a query result) goes on to the order form. */
	@Test
	public void registerWithSentCodeThenLoggedIn() throws Exception {
		// The stub lives for the whole JVM, so the number changes per run: 135 plus nanoTime
		// modulo 10^8, zero-padded to 8 digits. For example, a remainder of 1234 gives
		// 13500001234.
		String mobile = "135" + String.format("%08d", System.nanoTime() % 100000000);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("ticket", new Ticket()).putExtra("fromQueryResult", true);
		Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		login.findViewById(R.id.id_register).performClick();
		// The register button on the login screen only records this intent, which is replayed
		// below to build RegisterActivity.
		Intent toRegister = shadowOf(login).getNextStartedActivity();

		Activity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		View root = register.getWindow().getDecorView();
		type(root, R.id.id_mobile, mobile);
		register.findViewById(R.id.id_send_code).performClick();
		UserArea area = STUB.server.area(UserArea.class);
		assertTrue(StubRule.pump(() -> area.sentCode(mobile, "register") != null, 5000));
		// The stub puts each text message in its outbox as "<mobile>: 验证码：<code>", so this checks
		// that the code really went to this number.
		assertTrue(STUB.server.outbox.contains(mobile + ": 验证码：" + area.sentCode(mobile, "register")));
		type(root, R.id.id_vertify_code, area.sentCode(mobile, "register"));
		type(root, R.id.id_password, "abc123");
		type(root, R.id.id_password_again, "abc123");
		register.findViewById(R.id.id_register).performClick();
		assertTrue(StubRule.pump(register::isFinishing, 5000));
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertEquals(mobile, new UserBiz(register).getUserInfo().get("mobile"));
		// byMobile finds the account the server created, and its userid must equal the one saved
		// in the app's session.
		assertEquals(area.byMobile(mobile).userid, new UserBiz(register).getUserInfo().get("userid"));

		// Robolectric does not pass a finished activity's result back by itself, so it is handed
		// to the login screen here. Because of fromQueryResult, the login screen must then finish
		// and start SubmitOrderActivity.
		shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		assertEquals(SubmitOrderActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongCodeRefused() throws Exception {
		// A different 136 prefix keeps this number apart from the one the other test registers in
		// the same JVM.
		String mobile = "136" + String.format("%08d", System.nanoTime() % 100000000);
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View root = register.getWindow().getDecorView();
		type(root, R.id.id_mobile, mobile);
		// No code was ever requested for this number, so any typed code, 123456 here, must count
		// as wrong.
		type(root, R.id.id_vertify_code, "123456");
		type(root, R.id.id_password, "abc123");
		type(root, R.id.id_password_again, "abc123");
		register.findViewById(R.id.id_register).performClick();
		assertTrue(StubRule.pump(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(null, STUB.server.area(UserArea.class).byMobile(mobile));
	}
}
