/*
 * Shows a title bar and a WebView that loads one fixed page with JavaScript enabled. onCreateView
 * inflates the layout and passes it to init, which sets up the title bar and the web view. The two
 * web clients are built once per fragment instance and reused if the view is created again.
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

public class AboutUsFrag extends BaseFrag {
    /**
     * Held in fields so that recreating the view reuses these clients instead of building new
     * ones.
     */
    private WebChromeClient mChromeClient;
    private WebViewClient mWebViewClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        View layout = inflater.inflate(R.layout.about_us_frag, null);
        init(layout);
        return layout;
    }

    private void init(View layout) {

        // Hides the right title button; setting its icon further down does not make it visible
        // again.
        layout.findViewById(R.id.ibTitleBarRight).setVisibility(View.GONE);
        WebView webView = (WebView) layout.findViewById(R.id.webView1);

        ((TextView) layout.findViewById(R.id.tvTitleBarTitle)).setText("关于我们");

        ((ImageButton) layout.findViewById(R.id.ibTitleBarRight)).setImageResource(R.drawable.top_share_icon);

        // 设置Web视图
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://shop.example/index.php?m=apps&a=about");
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.requestFocus();


        if (mWebViewClient == null) {
            mWebViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 如果是Tmall的Schema
                    String scheme = url.substring(0, 5);
                    if ("tmall".equals(scheme)) {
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
                    // Both overrides only call the default behaviour; progress and title are not
                    // used here.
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
}
