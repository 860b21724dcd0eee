/*
 * Shows one sub menu item's page in a WebView under a title bar, with back and share icons and the
 * item's name as the title. The item comes from newInstance and survives recreation through the
 * saved bundle under KEY_CONTENT. onCreateView inflates the layout, and init fills the bar, loads
 * the url with JavaScript enabled and attaches the link and chrome clients, creating each client
 * only once per fragment.
 */
package com.miratro.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.miratro.app.base.BaseFrag;
import com.miratro.app.entity.DataAllMenu;

public class UniversalCustomWebViewFrag extends BaseFrag {
	/**
	 * Holds the item to show; it is restored from the bundle in onCreate when the framework
	 * recreates the fragment, and init reads its url and name.
	 */
	private DataAllMenu.DataSubMenu mContent;

	/**
	 * The key text matches the other content fragments' keys; a key only has to be unique within
	 * one fragment's bundle.
	 */
	private static final String KEY_CONTENT = "TabContenFrag:Content";

	public static UniversalCustomWebViewFrag newInstance(DataAllMenu.DataSubMenu content) {
		UniversalCustomWebViewFrag fragment = new UniversalCustomWebViewFrag();
		fragment.mContent = content;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// newInstance sets a plain field, which is lost when the framework recreates the fragment.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = (DataAllMenu.DataSubMenu) savedInstanceState.getSerializable(KEY_CONTENT);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_CONTENT, mContent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.universal_web_view_act,
				null);
		init(layout);

		return layout;
	}

	private void init(View layout) {
		WebView webView = (WebView) layout.findViewById(R.id.webView1);
		ImageButton ibTitleBarLeft = (ImageButton) layout
				.findViewById(R.id.ibTitleBarLeft);
		TextView tvTitleBarTitle = (TextView) layout
				.findViewById(R.id.tvTitleBarTitle);
		ImageButton ibTitleBarRight = (ImageButton) layout
				.findViewById(R.id.ibTitleBarRight);

		// The icons are set before the null check, so the bar looks complete even when no page
		// loads.
		ibTitleBarLeft.setImageResource(R.drawable.top_back_icon);
		ibTitleBarRight.setImageResource(R.drawable.top_share_icon);

		String url = mContent.url;
		String title = mContent.name;
		// With a missing url or name, the title keeps the layout's default text and no page or
		// client is set.
		if (url == null || title == null) {
			return;
		}

		tvTitleBarTitle.setText(title);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.loadUrl(url);
		webView.requestFocus();
		// The clients are kept per fragment, so none outlives it, and created once.
		if (mWebViewClient == null) {
			mWebViewClient = new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// "tmall" links are left to the WebView, everything else is loaded in place
					String sub = url.substring(0, 5);
					if ("tmall".equals(sub)) {
						return false;
					}
					view.loadUrl(url);
					return true;
				}
			};
		}
		webView.setWebViewClient(mWebViewClient);
		if (mChromeClient == null) {
			mChromeClient = new WebChromeClient() {

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
				}
			};
		}
		webView.setWebChromeClient(mChromeClient);
	}

	/**
	 * These fields outlive the view, so when the view is recreated init reuses the same clients
	 * instead of making new ones.
	 */
	private WebViewClient mWebViewClient;

	private WebChromeClient mChromeClient;

}
