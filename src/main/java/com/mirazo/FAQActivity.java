/*
 * Displays a fixed FAQ help page in a WebView with JavaScript enabled, reusing the exemptions
 * layout and passing its progress bar to FaqWebChromeClient.
 */
package com.mirazo;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.mirazo.trainticket.BaseActivity;

public class FAQActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exemptions);
		setHeadBar(getString(R.string.faq), null, -1, null);
		setLeftButton(null);

		WebView webView = (WebView) findViewById(R.id.id_webview);
		ProgressBar progress = (ProgressBar) findViewById(R.id.id_progress);
		webView.setWebChromeClient(new FaqWebChromeClient(this,
				progress));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("http://www.shuttle.example/help/mobile");
	}
}
