/*
 * Checks two railway screens reached from the center tab against StubRule's server. The phone
 * check sends a code to the bound number and rebinds the account to a new number only when the
 * typed code matches. The personal-info page shows the account's identity and can log out. Each
 * test first waits out the application's own requests with settle and logs the session in, then
 * builds the target screen from the intent the center tab started, and waits on server replies
 * with StubRule.pump.
 */
package com.mirazo.trainticket.help12306;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.StubRule;
import com.mirazo.stub.RailwayArea;
import com.mirazo.trainticket.MainTabActivity;
import com.mirazo.trainticket.center.PersonInfoActivity;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The center tab's railway rows: the phone check and the personal-info page with its log out. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAndInfoTest {
	@ClassRule
	public static final StubRule STUB = new StubRule();

	/** The center tab of the app, logged in to the railway site; row clicked, the screen it opens. */
	private static Intent openFromCenter(MainTabActivity main, int row) throws Exception {
		// The tab has to be shown, with the looper drained, before its rows exist.
		main.findViewById(R.id.id_navi_center).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(row).performClick();
		// The start can come after a request finishes, so the test pumps until one is recorded.
		// peek leaves the intent in place for the get below, which consumes it, and the caller
		// then builds the screen from it.
		assertTrue(StubRule.pump(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
		return shadowOf(main).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void bindsANewNumberWithTheCodeTheSiteSent() throws Exception {
		RailwaySiteTest.settle();
		RailwayArea rail = STUB.server.area(RailwayArea.class);
		RailwaySiteTest.logIn(STUB.server, "zhangsan12306");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The password goes into the same preferences file in which the login screen keeps the
		// account name, and it is written before the phone check screen is built.
		main.getSharedPreferences("12306_account", 0).edit().putString("password", "rail1234").commit();
		Intent intent = openFromCenter(main, R.id.phone_check);
		assertEquals(ChinaRailwayPhoneCheckActivity.class.getName(), intent.getComponent().getClassName());
		List<String> outbox = STUB.server.outbox;
		// Remembering the size lets the test find the message this screen sends at index sent,
		// whatever earlier tests left in the shared outbox.
		int sent = outbox.size();
		Activity check = Robolectric.buildActivity(ChinaRailwayPhoneCheckActivity.class, intent).setup().get();
		assertTrue(StubRule.pump(() -> check.findViewById(R.id.id_loading).getVisibility() == View.GONE, 10000));
		assertEquals("13800138000", text(check, R.id.phone_num));
		assertEquals(check.getString(R.string.phone_checked_tip, "13800138000"), text(check, R.id.phone_checked_tip));
		assertEquals(sent + 1, outbox.size());
		// Opening the screen sends exactly one message. The greedy .* swallows everything up to
		// the last full-width colon, so a message ending in "：123456" leaves just "123456" as the
		// code.
		String code = outbox.get(sent).replaceAll(".*：", "");

		((TextView) check.findViewById(R.id.phone_num)).setText("13900139000");
		((TextView) check.findViewById(R.id.check_code)).setText("000000".equals(code) ? "111111" : "000000");
		check.findViewById(R.id.phone_check).performClick();
		assertTrue(StubRule.pump(() -> "验证码输入错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// A refused code leaves the account's mobile on the server as it was.
		assertEquals("13800138000", rail.accounts.get("zhangsan12306").mobile);

		((TextView) check.findViewById(R.id.check_code)).setText(code);
		check.findViewById(R.id.phone_check).performClick();
		assertTrue(StubRule.pump(check::isFinishing, 10000));
		assertEquals(check.getString(R.string.check_succeed), ShadowToast.getTextOfLatestToast());
		// Only the matching code finishes the screen and moves the server account to the new
		// number.
		assertEquals("13900139000", rail.accounts.get("zhangsan12306").mobile);
	}

	@Test
	public void showsThePersonalInfoAndLogsOut() throws Exception {
		RailwaySiteTest.settle();
		RailwaySiteTest.logIn(STUB.server, "zhangsan12306");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Intent intent = openFromCenter(main, R.id.id_user_info);
		assertEquals(PersonInfoActivity.class.getName(), intent.getComponent().getClassName());
		Activity info = Robolectric.buildActivity(PersonInfoActivity.class, intent).setup().get();
		assertTrue(StubRule.pump(() -> info.findViewById(R.id.id_loading).getVisibility() == View.GONE, 10000));
		// The info page fills the name, id type and id number from the logged-in account.
		assertEquals("张三", text(info, R.id.name_info));
		assertEquals("二代身份证", text(info, R.id.id_type_info));
		assertEquals("110101199001011234", text(info, R.id.id_num_info));

		// The right-hand title text is the log out action. Once it finishes the page, clicking the
		// info row again leads to the railway login screen, which shows the app no longer counts
		// the session as logged in.
		info.findViewById(R.id.id_right_text).performClick();
		assertTrue(StubRule.pump(info::isFinishing, 10000));
		assertEquals(info.getString(R.string.login_out_succeed), ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.id_user_info).performClick();
		assertTrue(StubRule.pump(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
		assertEquals(ChinaRailwayLoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
