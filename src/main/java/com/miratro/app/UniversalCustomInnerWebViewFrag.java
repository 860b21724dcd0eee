/*
 * Shows one sub menu item's url in a WebView with JavaScript on and no title bar, as a page inside
 * TabsFrag's pager. newInstance stores the item, onSaveInstanceState writes it to the bundle and
 * onCreate reads it back, so init, called from onCreateView, finds it after the fragment is
 * recreated. init then loads the url and attaches the link and chrome clients.
 */
package com.miratro.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miratro.app.base.BaseFrag;
import com.miratro.app.entity.DataAllMenu;

public class UniversalCustomInnerWebViewFrag extends BaseFrag {
	/**
	 * Set by newInstance or restored in onCreate; init reads its url and name. DataSubMenu is
	 * Serializable, which is what lets putSerializable store it.
	 */
	private DataAllMenu.DataSubMenu mContent;

	private static final String KEY_CONTENT = "TabContenFrag:Content";

	public static UniversalCustomInnerWebViewFrag newInstance(DataAllMenu.DataSubMenu content) {
		UniversalCustomInnerWebViewFrag fragment = new UniversalCustomInnerWebViewFrag();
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
		View layout = inflater.inflate(R.layout.universal_custom_inner_webview_frag,
				null);
		init(layout);

		return layout;
	}

	private void init(View layout) {
		WebView webView = (WebView) layout.findViewById(R.id.webView1);
		String url = mContent.url;
		String title = mContent.name;
		// A null url or name leaves the WebView empty and returns before any client is attached.
		if (url == null || title == null) {
			return;
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.loadUrl(url);
		webView.requestFocus();
		// The clients are kept per fragment (a static one would hold the first fragment forever) and
		// made once.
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
	 * These fields outlive the fragment's view, so a recreated view gets the same client instances
	 * again.
	 */
	private WebViewClient mWebViewClient;

	private WebChromeClient mChromeClient;

}
