/*
 * Drives the center tab of MainTabActivity under Robolectric and checks what it shows and what it
 * starts. It covers the login row and pages before and after a user is stored, the pick-then-crop
 * chain that sets the avatar, rebuilding the tab's view after a detach, and the update check
 * answering with a toast or a dialog. Each test gets a fresh activity from center(), which keeps
 * its controller in a field so a test can drive the lifecycle later. The @After hook clears the
 * offered update, so an offer made in one test cannot reach the next.
 */
package com.mirazo.trainticket.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.StubRule;
import com.mirazo.trainticket.MainTabActivity;
import com.mirazo.trainticket.center.AboutActivity;
import com.mirazo.trainticket.user.LoginActivity;
import com.mirazo.trainticket.user.biz.UserBiz;
import com.mirazo.utils.SDCardUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CenterFragmentTest {
	@ClassRule
	public static final StubRule STUB = new StubRule();

	/**
	 * Set by center() so that a test can pause and resume the same activity it is checking, as the
	 * logged-in test does after its broadcast.
	 */
	private ActivityController<MainTabActivity> controller;

	/**
	 * setup() takes the activity through create, start and resume. The click on the center entry
	 * is followed by draining the main looper, so work the click posted to the main thread has run
	 * before the tab's views are looked up; otherwise the rows the tests click could still be
	 * missing.
	 */
	private MainTabActivity center() {
		controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		controller.get().findViewById(R.id.id_navi_center).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	@After
	public void noUpdateOffered() {
		// An @After method runs even when a test fails, so resetting the offer to null here keeps
		// the offer-update case from leaking into the no-update case of the next test.
		UmengUpdateAgent.offerUpdateForTest(null);
	}

	@Test
	public void showsTheLoggedInUserAndOpensPages() {
		MainTabActivity activity = center();
		// With no stored user the login row shows, and the coupons row sends the user to
		// LoginActivity.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.id_login).getVisibility());
		activity.findViewById(R.id.id_coupons_info).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// logged in on the login screen: it stores the user and broadcasts, and the tab comes back
		new UserBiz(activity).saveUser("7", "小王", "13800138000", "c0de");
		// Sending the broadcast only queues it; the looper idle delivers it. The pause and resume
		// that follow are what returning from the login screen does to this activity, and the
		// checks after them expect the saved mobile shown and the login row gone.
		activity.sendBroadcast(new Intent("com.mirazo.login"));
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().resume();
		TextView mobile = (TextView) activity.findViewById(R.id.id_user_mobile);
		assertEquals(View.VISIBLE, mobile.getVisibility());
		assertEquals("13800138000", mobile.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.id_login).getVisibility());
		activity.findViewById(R.id.id_about_us).performClick();
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		// The about page is told where it was opened from through the "from" extra.
		assertEquals("center", about.getStringExtra("from"));
	}

	@Test
	public void pickedPhotoBecomesTheAvatar() throws Exception {
		MainTabActivity activity = center();
		activity.findViewById(R.id.id_user_thumb).performClick();
		Application app = RuntimeEnvironment.getApplication();
		// Tapping the avatar shows a popup window, which the shadow application records as the
		// latest one.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.id_gallery).performClick();
		// The gallery choice starts an activity for a result with ACTION_GET_CONTENT, and the test
		// plays that app by answering RESULT_OK with a picked content URI.
		ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

		Uri picked = Uri.parse("content://media/external/images/media/3");
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The picked image starts the crop activity on that same URI, and its EXTRA_OUTPUT names
		// the file the cropped picture must be written to.
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		// the crop app writes its 300x300 output where it was asked to
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// with its output in the file, the crop app answers OK with no data
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);

		// The avatar ends up showing a 300-pixel-wide bitmap, matching the file written above, and
		// a thumb.png file exists under SDCardUtils' save path.
		ImageView thumb = (ImageView) activity.findViewById(R.id.id_user_thumb);
		assertEquals(300, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
		assertTrue(new File(SDCardUtils.getSavePath(activity), "thumb.png").exists());
	}

	@Test
	public void theTabTakesItsViewBeingMadeAgain() {
		MainTabActivity activity = center();
		FragmentManager fragments = activity.getSupportFragmentManager();
		Fragment tab = fragments.findFragmentByTag("center");
		// Detaching a fragment destroys its view and attaching it builds a new one. Each commit is
		// followed by executePendingTransactions so both steps run now and in order. The check is
		// that the rebuilt view still contains the avatar.
		fragments.beginTransaction().detach(tab).commit();
		fragments.executePendingTransactions();
		fragments.beginTransaction().attach(tab).commit();
		fragments.executePendingTransactions();
		assertTrue(tab.getView().findViewById(R.id.id_user_thumb) != null);
	}

	@Test
	public void updateCheckAnswersNoUpdateOrShowsTheOffer() {
		MainTabActivity activity = center();
		// This clears the dialogs recorded so far, so the size checks below count only the dialogs
		// the two update clicks show.
		ShadowDialog.reset();
		activity.findViewById(R.id.id_version_check).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no update offered, the check answers with the up-to-date toast and shows no dialog.
		assertEquals("当前版本已是最新", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ShadowDialog.getShownDialogs().size());

		// Once an update response is offered, the same click shows exactly one alert dialog, and
		// it is still showing.
		UmengUpdateAgent.offerUpdateForTest(new UpdateResponse("2.0", "新功能", "http://www.trainticket.example/app.apk"));
		activity.findViewById(R.id.id_version_check).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
