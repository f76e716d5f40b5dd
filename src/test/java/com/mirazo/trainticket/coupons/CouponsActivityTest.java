package com.mirazo.trainticket.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.StubRule;
import com.mirazo.trainticket.coupons.bean.Coupons;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The user's coupons from the own server; picking a usable one. */
@RunWith(RobolectricTestRunner.class)
public class CouponsActivityTest {
	@ClassRule
	public static final StubRule STUB = new StubRule();

	@Test
	public void listThenPickUsable() throws Exception {
		// A user is stored in the user_info preferences before the screen is built, so the screen
		// finds one when it starts; commit writes the values at once.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
				.putString("userid", "881").putString("mobile", "13900000000").putString("code", "c881").commit();
		CouponsActivity screen = Robolectric.buildActivity(CouponsActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.id_listview);
		// Done when the adapter is set and the refresh indicator has stopped, that is, once the
		// server's answer has been handled.
		assertTrue(StubRule.pump(() -> list.getAdapter() != null && !screen.refreshLayout.isRefreshing(), 5000));
		assertEquals(4, list.getAdapter().getCount());
		// Row 2 is a used coupon, row 3 an expired one and row 1 a usable one.
		View used = list.getAdapter().getView(2, null, list);
		assertEquals("已使用", ((TextView) used.findViewById(R.id.id_coupons_status)).getText().toString());
		assertEquals("满100元可用", ((TextView) used.findViewById(R.id.id_coupons_name)).getText().toString());
		assertEquals("已过期", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.id_coupons_status)).getText().toString());

		// performItemClick calls the item-click listener directly; a used coupon is refused with a
		// toast and the screen stays open.
		list.performItemClick(used, 2, 2);
		assertEquals("红包不可使用", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// A usable coupon ends the screen with RESULT_OK.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The chosen coupon comes back as a Parcelable under the coupons key; status 1 and price
		// 20 show it is row 1's coupon.
		Coupons picked = shadowOf(screen).getResultIntent().getParcelableExtra("coupons");
		assertEquals(1, picked.getStatus());
		assertEquals(20f, picked.getPrice(), 0f);
	}
}
