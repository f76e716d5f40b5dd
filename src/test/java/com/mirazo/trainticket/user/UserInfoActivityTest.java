/*
 * Checks the profile screen of a logged-in account. It must show the mobile number and the balance
 * from the server, and saving a new name must update both the server record and the saved session.
 * Logging out must clear the session on both sides and send the login broadcast.
 */
package com.mirazo.trainticket.user;

import static com.mirazo.trainticket.user.Accounts.text;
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
public class UserInfoActivityTest {
	@ClassRule
	public static final StubRule STUB = new StubRule();

	@Test
	public void balanceAndRename() throws Exception {
		UserArea.User u = Accounts.loggedIn(STUB.server);
		Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		View root = info.getWindow().getDecorView();
		assertEquals(u.mobile, text(root, R.id.id_user_mobile));
		// The balance of 0.5 set by Accounts.create arrives asynchronously and must be shown with
		// two decimals as 0.50元.
		assertTrue(StubRule.pump(() -> "0.50元".equals(text(root, R.id.id_balance)), 5000));

		type(root, R.id.id_user_name, "新名字");
		// Typing into the name field must switch the title bar's right text to 保存, and this is the
		// button clicked to save.
		assertEquals("保存", text(root, R.id.id_right_text));
		info.findViewById(R.id.id_right_text).performClick();
		assertTrue(StubRule.pump(() -> "编辑成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("新名字", u.username);
		assertEquals("新名字", new UserBiz(info).getUserInfo().get("name"));
	}

	@Test
	public void logOut() throws Exception {
		UserArea.User u = Accounts.loggedIn(STUB.server);
		Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.id_logout).performClick();
		assertTrue(StubRule.pump(info::isFinishing, 5000));
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertFalse(new UserBiz(info).isLogin());
		// Logout must also remove the session code from the server's record, not only from the
		// app.
		assertFalse(u.codes.contains("code-" + u.userid));
		Intent sent = shadowOf(info.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.mirazo.login", sent.getAction());
	}
}
