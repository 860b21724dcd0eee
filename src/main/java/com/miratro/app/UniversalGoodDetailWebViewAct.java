/*
 * Shows a goods item's page in a WebView and lets the user share it, move back or forward in the
 * page history, and add or remove it as a favourite. init reads the item and a "from" code from
 * the launching intent, sets the favourite icon from the item's addfavorite flag and loads its
 * url. Tapping the favourite button posts the item's num_iid; on success the flag and icon flip,
 * and the list picked by the from code gets the new value. The chrome client records each page
 * title so that sharing can use it.
 */
package com.miratro.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.miratro.app.base.BaseAct;
import com.miratro.app.home.HomeOtherGoodListFrag;
import com.miratro.app.universal.UniversalGoodsAct;
import com.miratro.app.entity.DataUniversalGood;
import com.miratro.app.entity.SimpleResponse;
import com.jalmebex.base.BaseRequest;
import com.jalmebex.base.BaseResponse;

import java.util.HashMap;

public class UniversalGoodDetailWebViewAct extends BaseAct {
	private DataUniversalGood mData;
	/**
	 * Taken from the "from" extra and compared with each list's FROM_ constant in postCollect; it
	 * is -1 when the extra is absent.
	 */
	private int mCodeFrom;
	private ImageButton ibCollect;
	private ImageButton ibForward, ibBack;
	private WebView webView;

	@Override
	protected void onPause() {
		// Pause and resume are reported to JPush in pairs, each before the superclass call.
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_act);
		init();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ibTitleBarRight:

			showShare(false, null, mTitle);
			break;

		case R.id.ibCollect:
			postCollect();
			break;

		case R.id.ibBack:
			webView.goBack();
			break;

		case R.id.ibForward:
			webView.goForward();
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing when no item was read from the intent. The flag is flipped locally from its
	 * current value on success, rather than taken from the response.
	 */
	private void postCollect() {
		if (mData != null) {
			BaseRequest req = new BaseRequest() {
				
				@Override
				public void onDispatchMessage(Object r) {
					DataCollect result = (DataCollect) r;
					if ("success".equals(result.status)) {
						// toggle the favourite state and sync it back to the list we came from
						if (mData.addfavorite == 1) {
							mData.addfavorite = 0;
							ibCollect.setImageResource(R.drawable.goods_collect);
						} else {
							// Any flag other than 1, for example 0, becomes 1 and shows the
							// collected icon.
							mData.addfavorite = 1;
							ibCollect.setImageResource(R.drawable.goods_collected);
						}
						
						// "from" names the list to update: FROM_TABCONTENT_FRAG the TabContenFrag list,
						// FROM_MYCOLLECT the collection list, and the goods list and home goods tab
						// their own.
						if (mCodeFrom == TabContenFrag.FROM_TABCONTENT_FRAG) {
							TabContenFrag.setItemCollect(mData.addfavorite);
						} else if(mCodeFrom == MyCollectAct.FROM_MYCOLLECT){
							MyCollectAct.setItemCollect(mData.addfavorite);
						} else if (mCodeFrom == UniversalGoodsAct.FROM_UNIVERSALGOODSACT) {
							UniversalGoodsAct.setItemCollect(mData.addfavorite);
						} else if (mCodeFrom == HomeOtherGoodListFrag.FROM_HOMECONTENTFRAG) {
							HomeOtherGoodListFrag.setItemCollect(mData.addfavorite);
						}
					}
				}

				@Override
				public String getUrl() {
					return "https://shop-api.example/fetch/app2.php?a=addfavorite";
				}

				@Override
				public Class<? extends BaseResponse> getResponseClass() {
					return DataCollect.class;
				}
			};
			// num_iid is the only parameter sent, and the request runs with this activity passed
			// in.
			HashMap<String, String> para = new HashMap<String, String>();
			para.put("num_iid", mData.num_iid);
			req.execute(para, UniversalGoodDetailWebViewAct.this);
		}
	}

	private void init() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibForward = (ImageButton)findViewById(R.id.ibForward);
		
		ImageButton ibTitleBarLeft = (ImageButton) findViewById(R.id.ibTitleBarLeft);
		TextView tvTitleBarTitle = (TextView) findViewById(R.id.tvTitleBarTitle);
		ImageButton ibTitleBarRight = (ImageButton) findViewById(R.id.ibTitleBarRight);
		ibTitleBarLeft.setImageResource(R.drawable.top_back_icon);
		ibTitleBarRight.setImageResource(R.drawable.top_share_icon);

		tvTitleBarTitle.setText("商品详情");
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		Intent intent = getIntent();
		// Without an intent, mData stays null, so the page stays empty and the favourite button
		// does nothing.
		if (intent == null) {
			return;
		}

		mCodeFrom = intent.getIntExtra("from", -1);
		// Read back from the "data" extra as a serialized DataUniversalGood; the lines after this
		// expect it to be present.
		mData = (DataUniversalGood) intent.getSerializableExtra("data");
		ibCollect = (ImageButton) findViewById(R.id.ibCollect);
		if (1 == mData.addfavorite) {
			ibCollect.setImageResource(R.drawable.goods_collected);
		} else {
			ibCollect.setImageResource(R.drawable.goods_collect);
		}
		webView.loadUrl(mData.url);
		myLog(mData.url);

		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.requestFocus();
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
		// created per activity, since it stores the page title into this instance
		mChromeClient = new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				mTitle = title;
				super.onReceivedTitle(view, title);
			}
		};
		webView.setWebChromeClient(mChromeClient);
	}

	/**
	 * The last title reported by the page through onReceivedTitle; it is null until the first page
	 * reports one, and the share button passes it on.
	 */
	protected String mTitle;
	/**
	 * Kept per activity, so no client outlives the activity it was made in.
	 */
	private WebViewClient mWebViewClient;
	private WebChromeClient mChromeClient;
	
	/**
	 * Response type for the favourite call. getResponseClass hands this class to BaseRequest, and
	 * onDispatchMessage casts the parsed result back to it, where a status of "success" triggers
	 * the toggle.
	 */
	private class DataCollect extends SimpleResponse{
		private static final long serialVersionUID = -8046349834176251398L;
		public int data;

	}
}
