package com.mirazo.trainticket.user;

import android.view.View;
import android.widget.TextView;

import com.mirazo.stub.StubServer;
import com.mirazo.stub.UserArea;
import com.mirazo.trainticket.user.biz.UserBiz;

import org.robolectric.RuntimeEnvironment;

/** Test accounts on the stand-in; each test makes its own (the stand-in lives for the whole JVM). */
final class Accounts {
	/**
	 * Counts accounts made in this JVM, keeping userids distinct.
	 */
	private static int next = 0;

	/** A new account with password 123456 and a balance of 0.5, not logged in on the app. */
	static UserArea.User create(StubServer server) {
		UserArea.User u = new UserArea.User();
		u.userid = String.valueOf(90000 + next);
		// E.g. nanoTime % 100000 = 12345 and next = 0 give 13701234500.
		u.mobile = String.valueOf(13700000000L + (System.nanoTime() % 100000) * 100 + next++);
		u.username = "旅客" + u.userid;
		u.password = "123456";
		u.expense = 0.5;
		server.area(UserArea.class).users.add(u);
		return u;
	}

	/** A new account, logged in on the app as a login would leave it. */
	static UserArea.User loggedIn(StubServer server) {
		UserArea.User u = create(server);
		// The code the server accepts is the one saved in the app.
		u.codes.add("code-" + u.userid);
		new UserBiz(RuntimeEnvironment.getApplication()).saveUser(u.userid, u.username, u.mobile, "code-" + u.userid);
		return u;
	}

	static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
