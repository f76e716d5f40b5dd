package com.mirazo.trainticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.mirazo.R;
import com.mirazo.StubRule;
import com.mirazo.stub.CoreArea;
import com.mirazo.trainticket.order.OrderDetailActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.conscrypt.Conscrypt;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
	/**
	 * Not a ClassRule itself: it runs as the outer rule of RULES, so its proxy settings and
	 * trust-all factory come first and the inner rule then overwrites the factory.
	 */
	static final StubRule STUB = new StubRule();

	// The railway site's certificate is not one the device trusts (here: the stand-in's self-signed key
	// with the JDK's own trust store), so the app reaches it only through its HttpsTrustManager.
	@ClassRule
	public static final RuleChain RULES = RuleChain.outerRule(STUB).around(new ExternalResource() {
		@Override
		protected void before() throws Exception {
			SSLContext strict = SSLContext.getInstance("TLS", Conscrypt.newProvider());
			strict.init(null, null, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(strict.getSocketFactory());
		}
	});

	private MainTabActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails if the manifest's launcher activity is not MainTabActivity.
		assertEquals(MainTabActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(MainTabActivity.class, launch).setup().get();
	}

	private static boolean shown(MainTabActivity activity, String tag) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		// isVisible is false for a fragment that is added but hidden, so this tells the current
		// tab apart from tabs that are only kept.
		return fragment != null && fragment.isVisible();
	}

	@Test
	public void startsIntoReservationTabWithConfigAndRailwayCookie() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(app.getString(R.string.app_name), app.getApplicationInfo().loadLabel(app.getPackageManager()).toString());
		final MainTabActivity activity = launch();
		// Waits up to 10 s of looper steps for the Application's start-up requests to deliver both
		// the config and the JSESSIONID cookie.
		assertTrue(StubRule.pump(() -> QmpApplication.config != null && QmpApplication.cookies.containsKey("JSESSIONID"), 10000));
		assertTrue(shown(activity, "reservation"));
		// Child 1 of each navigation group is the view whose selected state marks the current tab.
		assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.id_navi_reservation)).getChildAt(1).isSelected());
		CoreArea.Config served = STUB.server.area(CoreArea.class).config;
		assertEquals(served.cLeftTicketUrl, QmpApplication.config.getcLeftTicketUrl());
		assertEquals(served.leftTicketNO, QmpApplication.config.getLeftTicketNO());
		assertEquals(32, QmpApplication.cookies.get("JSESSIONID").length());
	}

	@Test
	public void tabsSwitch() {
		MainTabActivity activity = launch();
		activity.findViewById(R.id.id_navi_order).performClick();
		// A fragment transaction commits on the main looper, so the looper is idled before the
		// fragments are checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shown(activity, "myOrder"));
		assertFalse(shown(activity, "reservation"));
		assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.id_navi_order)).getChildAt(1).isSelected());
		activity.findViewById(R.id.id_navi_center).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shown(activity, "center"));
		assertFalse(shown(activity, "myOrder"));
		activity.findViewById(R.id.id_navi_reservation).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shown(activity, "reservation"));
		// Leaving a tab clears the selected state of its button.
		assertFalse(((android.view.ViewGroup) activity.findViewById(R.id.id_navi_center)).getChildAt(1).isSelected());
	}

	@Test
	public void backTwiceLeaves() {
		MainTabActivity activity = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press only toasts the exit hint and keeps the activity open.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(activity.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The second press follows with no advance of Robolectric's clock in between, and it
		// finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pushTapOpensTheOrder() {
		Application app = RuntimeEnvironment.getApplication();
		UMessage msg = new UMessage();
		// go_custom sends the tap to the handler's custom action; the test expects order_id to
		// come back as the id extra of OrderDetailActivity, with from set to push.
		msg.after_open = "go_custom";
		msg.extra.put("order_id", "1024");
		PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, msg);
		// The handler is given the application as its context, so the activity it starts is
		// recorded on the application's shadow.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1024", started.getStringExtra("id"));
		assertEquals("push", started.getStringExtra("from"));
	}
}
