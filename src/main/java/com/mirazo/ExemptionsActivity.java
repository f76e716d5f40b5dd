/*
 * Displays a fixed exemptions help page in a WebView under a titled head bar, with
 * ExemptionsWebChromeClient given the progress bar; JavaScript is left at the WebView default.
 */
package com.mirazo;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.mirazo.trainticket.BaseActivity;

public class ExemptionsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exemptions);
		setHeadBar(getString(R.string.exemptions), null, -1, null);
		setLeftButton(null);
		WebView webView = (WebView) findViewById(R.id.id_webview);
		ProgressBar progress = (ProgressBar) findViewById(R.id.id_progress);
		webView.setWebChromeClient(new ExemptionsWebChromeClient(this, progress));
		webView.loadUrl("http://www.shuttle.example/help/exception/moblie");
	}
}
