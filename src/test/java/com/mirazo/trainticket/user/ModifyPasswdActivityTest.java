/*
 * Changes the password of a logged-in account on ModifyPasswdActivity. A correct old password must
 * change it on the server, replace the app's session code with a new one the server also holds,
 * and announce the login again by broadcast. A wrong old password must leave the stored password
 * as it was.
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
import com.mirazo.trainticket.user.biz.UserBiz;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswdActivityTest {
	@ClassRule
	public static final StubRule STUB = new StubRule();

	/** From the profile: change the password, then the screen logs in again with the new one. */
	@Test
	public void changePasswordThenLoggedInWithNewOne() throws Exception {
		// loggedIn gives the account the code code-<userid> both on the server and in the saved
		// session, which the later asserts compare against.
		UserArea.User u = Accounts.loggedIn(STUB.server);
		Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.id_modify_passwd).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();

		Activity modify = Robolectric.buildActivity(ModifyPasswdActivity.class, next).setup().get();
		View root = modify.getWindow().getDecorView();
		type(root, R.id.id_old_password, "123456");
		type(root, R.id.id_password, "newpass1");
		type(root, R.id.id_password_again, "newpass1");
		modify.findViewById(R.id.id_submit).performClick();
		assertTrue(StubRule.pump(modify::isFinishing, 5000));
		// u is the live record in the stub's user list, so the server's change shows on it
		// directly.
		assertEquals("newpass1", u.password);
		String code = new UserBiz(modify).getUserInfo().get("code");
		// After the change the session must carry a new code rather than the one loggedIn stored,
		// and the server must know that code too.
		assertFalse(("code-" + u.userid).equals(code));
		assertTrue(u.codes.contains(code));
		// get(0) is the first broadcast the application recorded, and it must be the login
		// broadcast that the personal tab listens for.
		assertEquals("com.mirazo.login", shadowOf(modify.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void wrongOldPasswordRefused() throws Exception {
		UserArea.User u = Accounts.loggedIn(STUB.server);
		// This is built without an intent; the screen works only from the session that loggedIn
		// saved.
		Activity modify = Robolectric.buildActivity(ModifyPasswdActivity.class).setup().get();
		View root = modify.getWindow().getDecorView();
		type(root, R.id.id_old_password, "000000");
		type(root, R.id.id_password, "newpass1");
		type(root, R.id.id_password_again, "newpass1");
		modify.findViewById(R.id.id_submit).performClick();
		assertTrue(StubRule.pump(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The refusal must leave the server-side password at loggedIn's 123456.
		assertEquals("123456", u.password);
	}
}
