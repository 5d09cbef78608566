/*
 * Fills the screen with a WebView, turns on JavaScript and loads the intent's "url" extra.
 */
package com.dralatec.more;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;

// Shows the page of extra "url"; a relative address is a page of the app's server
public class BaseWebViewActivity extends Activity {

	private static final String SERVER = "http://app.service.example:8000/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// This is a prefix test, so "https" addresses also pass unchanged; a value such as
		// "news/1.html" is appended to SERVER.
		if (!url.startsWith("http"))
			url = SERVER + url;
		webView.loadUrl(url);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
