/*
 * Runs the forgotten-password screen against the shared stub server for a new account. It asks for
 * a reset code, reads the code the server recorded, and submits a wrong code and then the right
 * one. The wrong code must leave the activity open with an error toast. The right one must close
 * it and make the server's last outbox message the new password.
 */
package com.mirazo.trainticket.user;

import static com.mirazo.trainticket.user.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.mirazo.R;
import com.mirazo.StubRule;
import com.mirazo.stub.UserArea;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswdActivityTest {
	@ClassRule
	public static final StubRule STUB = new StubRule();

	/** A wrong code is refused; the texted one passes the check and the server texts a new password. */
	@Test
	public void checkResetCode() throws Exception {
		UserArea.User u = Accounts.create(STUB.server);
		UserArea area = STUB.server.area(UserArea.class);
		Activity forget = Robolectric.buildActivity(ForgetPasswdActivity.class).setup().get();
		View root = forget.getWindow().getDecorView();
		type(root, R.id.id_mobile, u.mobile);
		forget.findViewById(R.id.id_send_code).performClick();
		// The code is sent asynchronously, so pump waits up to 5000 ms until the stub has recorded
		// a reset code for this mobile.
		assertTrue(StubRule.pump(() -> area.sentCode(u.mobile, "resetPasswd") != null, 5000));
		String code = area.sentCode(u.mobile, "resetPasswd");

		// This picks a value that surely differs from the real code: 111111 when the sent code
		// happens to be 000000, and 000000 otherwise.
		type(root, R.id.id_vertify_code, code.equals("000000") ? "111111" : "000000");
		forget.findViewById(R.id.id_submit).performClick();
		assertTrue(StubRule.pump(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(forget.isFinishing());

		type(root, R.id.id_vertify_code, code);
		forget.findViewById(R.id.id_submit).performClick();
		assertTrue(StubRule.pump(forget::isFinishing, 5000));
		String last = STUB.server.outbox.get(STUB.server.outbox.size() - 1);
		// u is the same object that create put in the stub's user list, so u.password here is
		// whatever new password the server set during the reset.
		assertEquals(u.mobile + ": 新密码：" + u.password, last);
	}
}
