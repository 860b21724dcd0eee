/*
 * Shows a page in a WebView with JavaScript on, loading the "url" extra and titled from the
 * "title" extra. If either extra is missing, init returns early, leaving the page blank and the
 * title unset.
 */
package com.miratro.app;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.miratro.app.base.BaseAct;

/**
 * UniversalCustomWebViewFrag的Activity形式：网址与标题来自intent的"url"和"title"
 */
public class UniversalCustomWebViewAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.universal_web_view_act);
		init();
	}

	private void init() {
		WebView webView = (WebView) findViewById(R.id.webView1);
		((ImageButton) findViewById(R.id.ibTitleBarLeft)).setImageResource(R.drawable.top_back_icon);
		((ImageButton) findViewById(R.id.ibTitleBarRight)).setImageResource(R.drawable.top_share_icon);

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		if (url == null || title == null) {
			return;
		}
		((TextView) findViewById(R.id.tvTitleBarTitle)).setText(title);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.loadUrl(url);
		webView.requestFocus();
		// Set after loadUrl; from then on, followed links are routed through this client.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// "tmall" links are left to the WebView, everything else is loaded in place
				if (url.startsWith("tmall")) {
					return false;
				}
				// The link is loaded here explicitly, and returning true stops the WebView from
				// also handling it, so navigation stays in this screen.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
	}
}
