package com.mirazo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.mirazo.stub.StubServer;
import com.mirazo.trainticket.QmpApplication;
import com.nineoldandroids.animation.ValueAnimator;

import java.lang.reflect.Field;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.conscrypt.Conscrypt;
import org.junit.rules.ExternalResource;

/**
 * Test harness: the server stand-in as the JVM's HTTP and HTTPS proxy. Use it as
 * {@code @ClassRule public static final StubRule STUB = new StubRule();} so that the proxy is set before
 * Robolectric creates the Application of each test (its onCreate goes to the network).
 */
public class StubRule extends ExternalResource {
	/**
	 * Host and port keys in pairs: the loop steps by two, so each host key must sit just before
	 * its port key.
	 */
	private static final String[] PROXY = { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" };

	public StubServer server;

	@Override
	protected void before() throws Exception {
		server = StubServer.get();
		String port = String.valueOf(server.port());
		for (int i = 0; i < PROXY.length; i += 2) {
			// Both HTTP and HTTPS traffic of the whole JVM goes to the local server on the
			// loopback address.
			System.setProperty(PROXY[i], "127.0.0.1");
			System.setProperty(PROXY[i + 1], port);
		}
		trustAll();
		releaseWaitingRequests();
		// nineoldandroids keeps its running animators per thread and, while any is listed, never posts another
		// frame; an earlier class's (a dialog's effect) outlives its reset looper and would stall all later ones.
		ValueAnimator.clearAllAnimations();
	}

	// The app keeps one Volley queue for its process, and Robolectric keeps it between test classes: a
	// request whose answer an earlier class never delivered (its looper was reset) stays "in flight" and
	// holds back every later request for the same URL, so each class starts with none waiting.
	private static void releaseWaitingRequests() throws Exception {
		Field queue = QmpApplication.class.getDeclaredField("requestQueue");
		queue.setAccessible(true);
		// Nothing to clear while the Application has not made its queue yet.
		if (queue.get(null) != null) {
			Field waiting = RequestQueue.class.getDeclaredField("mWaitingRequests");
			waiting.setAccessible(true);
			Map<?, ?> map = (Map<?, ?>) waiting.get(queue.get(null));
			// Volley locks this map itself when adding and finishing requests, so clearing it
			// under the same monitor cannot interleave with either.
			synchronized (map) {
				map.clear();
			}
		}
	}

	// Trust of the stand-in's self-signed key for the requests the Application sends at its start, before
	// any test code runs (the app's own HttpsTrustManager.install() comes later, from ChinaRailwayBiz).
	// Conscrypt, as in Robolectric's tests: at class-rule time the default TLS provider is not Conscrypt yet.
	// The socket factory stays for the whole JVM; Robolectric resets the hostname verifier per test, and the
	// stand-in's key names kyfw.12306.cn, so that verifier passes.
	private static void trustAll() throws Exception {
		SSLContext context = SSLContext.getInstance("TLS", Conscrypt.newProvider());
		context.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				// An empty array: no issuer is named, and the two checks above accept every chain.
				return new X509Certificate[0];
			}
		} }, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}

	/**
	 * Runs the main looper until done holds or timeoutMs passes, moving Robolectric's clock along with the
	 * wait (so delayed posts run too). Counted in steps, not by the clock, which is fake.
	 */
	public static boolean pump(BooleanSupplier done, long timeoutMs) throws InterruptedException {
		// Each step moves the fake clock 10 ms and then sleeps 10 real ms so worker threads can
		// post their answers; a timeout of 3000 gives at most 300 steps.
		for (long waited = 0; waited < timeoutMs; waited += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(10);
		}
		// A last idle runs whatever the final sleep let arrive before done is checked once more.
		shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}

	/** How many text views under view show a text that holds word (a label shown twice counts twice). */
	public static int textsWith(View view, String word) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().contains(word) ? 1 : 0;
		}
		int count = 0;
		// A view that is neither a TextView nor a ViewGroup counts 0, since the loop tests for
		// ViewGroup before every child.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			count += textsWith(((ViewGroup) view).getChildAt(i), word);
		}
		return count;
	}
}
