/*
 * Shows a caller-supplied page in a WebView with a progress bar passed to CommonWebChromeClient,
 * and finishes at once unless the url extra is an http or https address.
 */
package com.mirazo;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.mirazo.trainticket.BaseActivity;

public class CommonWebShowAcitivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exemptions);
		setLeftButton(null);
		String url = getIntent().getStringExtra("url");
		if (!isWebUrl(url)) {
			finish();
			return;
		}
		WebView webView = (WebView) findViewById(R.id.id_webview);
		ProgressBar progress = (ProgressBar) findViewById(R.id.id_progress);
		webView.setWebChromeClient(new CommonWebChromeClient(this, progress));
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
}
