// Stand-in for the Taobao (Baichuan) TAE SDK: no Taobao account or trade here; init succeeds, login needs a test session, trades end unpaid.
package com.taobao.tae.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.tae.sdk.callback.InitResultCallback;
import com.taobao.tae.sdk.callback.LoginCallback;
import com.taobao.tae.sdk.callback.LogoutCallback;
import com.taobao.tae.sdk.callback.TradeProcessCallback;
import com.taobao.tae.sdk.constant.ResultCode;
import com.taobao.tae.sdk.model.Session;
import com.taobao.tae.sdk.model.TaokeParams;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

import java.util.Map;

public class TaeSDK {
	public static volatile int envIndex;
	private static volatile Session session;
	// What the last trade call was given, for tests.
	public static volatile String lastItemId, lastUrl;
	public static volatile TaokeParams lastTaokeParams;
	public static volatile TaeWebViewUiSettings lastUiSettings;

	/** Test hook: the account showLogin signs in with (null: login fails). */
	public static void setTestSession(Session s) {
		session = s;
	}

	public static Session getSession() {
		return session;
	}

	public static void setEnvIndex(int index) {
		envIndex = index;
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void asyncInit(Context context, final InitResultCallback cb) {
		onMain(new Runnable() {
			public void run() {
				cb.onSuccess();
			}
		});
	}

	public static void showLogin(Activity activity, final LoginCallback cb) {
		final Session s = session;
		onMain(new Runnable() {
			public void run() {
				if (s != null) {
					cb.onSuccess(s);
				} else {
					cb.onFailure(ResultCode.USER_CANCEL.code, ResultCode.USER_CANCEL.msg);
				}
			}
		});
	}

	public static void logout(Activity activity, final LogoutCallback cb) {
		session = null;
		onMain(new Runnable() {
			public void run() {
				cb.onSuccess();
			}
		});
	}

	public static void showTaokeItemDetail(Activity activity, TradeProcessCallback cb, TaeWebViewUiSettings ui,
			String itemId, int itemType, Map<String, String> params, TaokeParams taokeParams) {
		trade(cb, ui, itemId, taokeParams, null);
	}

	public static void showItemDetail(Activity activity, TradeProcessCallback cb, TaeWebViewUiSettings ui,
			String itemId, int itemType, Map<String, String> params) {
		trade(cb, ui, itemId, null, null);
	}

	public static void showPage(Activity activity, TradeProcessCallback cb, TaeWebViewUiSettings ui, String url) {
		trade(cb, ui, null, null, url);
	}

	/**
	 * No page opens for any show call and their activity, itemType and params go unused, while the
	 * SDK shows the item or URL.
	 */
	private static void trade(final TradeProcessCallback cb, TaeWebViewUiSettings ui, String itemId,
			TaokeParams taokeParams, String url) {
		lastUiSettings = ui;
		lastItemId = itemId;
		lastTaokeParams = taokeParams;
		lastUrl = url;
		onMain(new Runnable() {
			public void run() {
				cb.onFailure(ResultCode.TRADE_NOT_PAID.code, ResultCode.TRADE_NOT_PAID.msg);
			}
		});
	}
}
