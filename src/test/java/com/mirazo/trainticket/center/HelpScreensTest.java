package com.mirazo.trainticket.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.StubRule;
import com.mirazo.trainticket.FAQActivity;
import com.mirazo.trainticket.GuideActivity;
import com.mirazo.trainticket.feedback.FeedbackActivity;
import com.umeng.fb.model.Reply;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {
	@ClassRule
	public static final StubRule STUB = new StubRule();

	@Test
	public void feedbackReplyIsSentAndListed() throws Exception {
		// setup takes the activity through create, start and resume and makes it visible, so its
		// views are ready to click.
		ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
		FeedbackActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.editText_frag_feedback_content)).setText("退票多久到账？");
		activity.findViewById(R.id.button_frag_feedback_send).performClick();
		final ListView list = (ListView) activity.findViewById(R.id.listView_frag_feedback_list);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(StubRule.pump(() -> Reply.STATUS_SENT.equals(((Reply) list.getAdapter().getItem(0)).status), 3000));
		// Full teardown, so the second controller builds a new activity that must load the
		// conversation again rather than reuse this list.
		controller.pause().stop().destroy();

		// the conversation is kept: the screen opened again lists the reply, sent
		controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
		ListView again = (ListView) controller.get().findViewById(R.id.listView_frag_feedback_list);
		// A null convertView makes the adapter inflate a fresh row, so the check does not depend
		// on the list having been laid out.
		View row = again.getAdapter().getView(0, null, again);
		assertEquals("退票多久到账？", ((TextView) row.findViewById(R.id.textView_listItem_feedBack_reply_content)).getText().toString());
		// A sent reply hides the failure icon and the progress bar and shows its date.
		assertEquals(View.GONE, row.findViewById(R.id.imageView_listItem_feedBack_reply_failed).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.progressBar_listItem_feedBack_reply).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.textView_listItem_feedBack_reply_date).getVisibility());
		controller.pause();
	}

	@Test
	public void aboutDialsAfterConfirming() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		activity.findViewById(R.id.id_phone).performClick();
		// The click only opens a confirmation dialog; nothing is started until a dialog button is
		// pressed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// button2 is the dialog button the test expects to dial.
		dialog.findViewById(R.id.button2).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		// ACTION_DIAL hands the number to the dialer, with the phone number from resources as a
		// tel: URI.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + activity.getString(R.string.company_phone), dial.getDataString());
	}

	@Test
	public void faqPageOpensItsAddress() {
		FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.id_webview);
		// Robolectric's WebView shadow records the URL given to loadUrl without fetching the page.
		assertEquals("http://www.trainticket.example/help/mobile", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void questionUnfoldsOneAnswerAtATime() {
		QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.id_question_list);
		// The list holds five questions.
		assertEquals(5, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, first.findViewById(R.id.id_question_answer).getVisibility());
		// The click changes the adapter's state; getView is called again with the same row as
		// convertView to apply it, as the list would on redraw.
		first.findViewById(R.id.id_question_title_layout).performClick();
		first = list.getAdapter().getView(0, first, list);
		assertEquals(activity.getString(R.string.collect_ticket), ((TextView) first.findViewById(R.id.id_question_answer)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.id_question_answer).getVisibility());
		// The icon's selected state marks an unfolded question.
		assertTrue(first.findViewById(R.id.id_question_icon).isSelected());

		View second = list.getAdapter().getView(1, null, list);
		second.findViewById(R.id.id_question_title_layout).performClick();
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, second, list).findViewById(R.id.id_question_answer).getVisibility());
		// After row 1 is opened, rebinding row 0 with its old view shows its answer hidden again,
		// so only one answer is open.
		assertEquals(View.GONE, list.getAdapter().getView(0, first, list).findViewById(R.id.id_question_answer).getVisibility());
	}

	@Test
	public void guideSwallowsBack() {
		GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// onKeyDown returning true means the back key was consumed, and the activity keeps
		// running.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void connectionChangeIsToastedEvenWithoutWifi() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the Wi-Fi network info set to null the receiver finds no Wi-Fi and toasts the
		// mobile-network text; the broadcast is delivered on the main looper, hence the idle.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前是2g/3g/4g网络", ShadowToast.getTextOfLatestToast());
	}
}
