/*
 * Hosts the main screen: a SlidingMenu attached to the activity content, with SlidingMenuFrag in
 * the menu frame and content fragments swapped into content_frame by replaceTabsFrag, according to
 * SlidingMenuFrag's current position. onCreate registers a broadcast receiver for push messages
 * and starts a version check, whose server reply can open an upgrade popup one second later. The
 * static instance field, set in init, lets other classes switch fragments, change the menu's touch
 * mode or reach this activity without holding a reference. Because of that, those static methods
 * only work after onCreate has run. A back press only exits when it comes within one second of an
 * earlier one.
 */
package com.miratro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.jpushdemo.ExampleUtil;
import com.miratro.app.base.BaseAct;
import com.miratro.app.base.Mydata;
import com.miratro.app.entity.DataAllMenu;
import com.miratro.app.home.HomeLoadingFrag;
import com.miratro.app.util.MyUpgradUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmebex.custom.MyToast;
import com.jalmebex.utils.Mylog;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainActivity extends BaseAct {
	/**
	 * Created and attached in init, so toggle and setMenuTouchModeAbove must not run before
	 * onCreate.
	 */
	private SlidingMenu menu;

	/**
	 * True only during the one-second window that follows a first back press.
	 */
	private boolean mCanExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
	}

	/**
	 * instance is assigned first because replaceTabsFrag and setMenuTouchModeAbove work through
	 * it; the receiver registered here is unregistered in onDestroy.
	 */
	private void init() {
		instance = this;
		registerMessageReceiver();
		menu = new SlidingMenu(this);
		// Full-screen touch mode lets a swipe anywhere on the content open the menu;
		// setMenuTouchModeAbove can later switch this off.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		// The menu layout must be set before the transaction below, because it supplies the
		// menu_frame container that the fragment replaces.
		menu.setMenu(R.layout.menu_frame);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment slidingmenuFrag = new SlidingMenuFrag();
		ft.replace(R.id.menu_frame, slidingmenuFrag);
		ft.commit();
		// 检查新版本升级
		checkVersion();
	}

	/**
	 * Swaps the fragment in content_frame to match SlidingMenuFrag's current position, using the
	 * activity stored in instance.
	 */
	public static void replaceTabsFrag() {
		FragmentManager fm = instance.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		int position = SlidingMenuFrag.getCurrentPosition();
		// Only SlidingMenuFrag constants with negative values can match in this switch; any other
		// negative value commits nothing.
		if (position < 0) {
			switch (position) {
			case SlidingMenuFrag.INDEX_HOME:
				ft.replace(R.id.content_frame, new HomeLoadingFrag()).commit();
				break;

			case SlidingMenuFrag.INDEX_USER:
				ft.replace(R.id.content_frame, new UserFrag()).commit();
				break;
			case SlidingMenuFrag.INDEX_ABOUT:
				ft.replace(R.id.content_frame, new AboutUsFrag()).commit();
				break;

			}

		} else {
			// Non-negative positions index Mydata.allMenu. With 4 menus, position 4 fails the
			// bounds check and the content frame is left unchanged.
			if (Mydata.allMenu != null && position >= 0 && position < Mydata.allMenu.size()) {
				DataAllMenu.DataMenu dataMenu = Mydata.allMenu.get(position);
				String url = dataMenu.url;
				if (null != url && url.contains("/index.php")) {// 说明有首页
					// The whole menu entry, not only its URL, is handed to the web view fragment;
					// any other URL, including null, falls through to TabsFrag.
					ft.replace(R.id.content_frame, UniversalCustomWebViewFrag.newInstance(dataMenu)).commit();
				} else {
					ft.replace(R.id.content_frame, new TabsFrag()).commit();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		// SlidingMenuFrag keeps its position statically, so it is reset here or the next
		// MainActivity would open on the last selected entry.
		SlidingMenuFrag.setCurrentPosition(SlidingMenuFrag.INDEX_HOME);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		View v = findViewById(R.id.content_frame);
		if (mCanExit) {
			finish();
		} else {
			// First press: the flag becomes true, a toast asks for a second press, and a reset is
			// posted for 1000 ms later. A second press within that second finishes the activity; a
			// later one starts the cycle again.
			mCanExit = !mCanExit;
			MyToast.show("再按一次退出");
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					mCanExit = false;
				}
			}, 1000);
		}
	}

	public void toggle() {
		menu.toggle();
	}

	/**
	 * true restores full-screen swiping; false sets TOUCHMODE_NONE so swipes over the content
	 * never open the menu. Calls made while instance is null are ignored.
	 */
	public static void setMenuTouchModeAbove(boolean full) {
		Mylog.show("full?" + full);
		if (instance != null) {
			if (full) {
				instance.menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			} else {
				instance.menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibTitleBarLeft:
			toggle();
			break;

		default:
			break;
		}

	}

	/**
	 * The most recent MainActivity to run init; the static helpers above read it.
	 */
	public static MainActivity instance;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Results for request code 11 ask the current TabsFrag, if one exists, to refresh its
		// title-bar right button.
		case 11:
			if (TabsFrag.instance != null) {
				TabsFrag.instance.onSetTitleBarRightButton();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * True only between onResume and onPause; public so other classes can test whether this screen
	 * is showing.
	 */
	public static boolean isForeground = false;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	private MessageReceiver mMessageReceiver;

	@Override
	protected void onPause() {
		isForeground = false;
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		isForeground = true;
		JPushInterface.onResume(this);
		super.onResume();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// SYSTEM_HIGH_PRIORITY and a single action mean this receiver only hears
		// MESSAGE_RECEIVED_ACTION broadcasts, and hears them before lower-priority receivers of
		// ordered broadcasts.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String message = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + message + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}

	/**
	 * 实现方法，检查比对，升级，提示新功能
	 */
	private void checkVersion() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		PackageInfo packageInfo = null;
		PackageManager packageManager = getPackageManager();
		try {
			// 获取包名信息
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The server compares against the installed versionName, sent as "v" together with type
		// "1".
		params.put("v", String.valueOf(packageInfo.versionName));
		params.put("type", "1");
		Log.e("versionName", "versionName=" + params.toString());
		client.post("https://api.shopserver.example/fetch/app2.php?a=version", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					// The reply body is decoded as UTF-8 before parsing.
					String json = new String(response, "utf-8");
					// getJSONObject throws when "data" is missing or not an object; the catch
					// below then swallows it and no dialog appears.
					final JSONObject jo = new JSONObject(json).getJSONObject("data");
					if (jo != null) {
						// optString returns an empty string for a missing key, so only an explicit
						// code of "1" shows the upgrade popup.
						if (jo.optString("code").equals("1")) {
							// The Handler binds to the looper of the thread running this callback
							// and shows the popup 1000 ms later.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									showMyDialog(jo);
								}
							}, 1000);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			}
		});
	}

	private void showMyDialog(final JSONObject jo) {

		View view = getLayoutInflater().inflate(R.layout.upgrade_newversion_dialog, null);
		TextView tvNavigation = (TextView) view.findViewById(R.id.textView1);
		TextView tvUpdate = (TextView) view.findViewById(R.id.textView2);
		TextView tvMessage = (TextView) view.findViewById(R.id.textView3);
		// Full-size and focusable, so the popup covers the screen and takes key input until
		// dismissed.
		final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popup.setTouchable(true);
		Drawable drawable = getResources().getDrawable(R.color.ban_tou_ming);
		popup.setBackgroundDrawable(drawable);
		// The popup is centred over content_frame, which exists once setContentView has run.
		View parent = findViewById(R.id.content_frame);
		tvNavigation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		tvUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the upgrade call throws, the exception is swallowed before dismiss runs, so
				// the popup stays open.
				try {
					String url = jo.optString("androidurl");
					MyUpgradUtil.startUpGrade(MainActivity.this, url);
					popup.dismiss();
				} catch (Exception e) {

				}

			}
		});
		// Shows the server's "versiondesc" text, or nothing when the key is absent.
		tvMessage.setText(jo.optString("versiondesc"));
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Resets all five buttons to their normal backgrounds, then gives only the clicked one its
	 * pressed background; a view with another id leaves all five normal.
	 */
	public void click_btn(View view) {
		Button btn1 = (Button) findViewById(R.id.btn1);
		Button btn2 = (Button) findViewById(R.id.btn2);
		Button btn3 = (Button) findViewById(R.id.btn3);
		Button btn4 = (Button) findViewById(R.id.btn4);
		Button btn5 = (Button) findViewById(R.id.btn5);
		btn1.setBackgroundResource(R.drawable.rdo_01_normal);
		btn2.setBackgroundResource(R.drawable.rdo_02_normal);
		btn3.setBackgroundResource(R.drawable.rdo_03_normal);
		btn4.setBackgroundResource(R.drawable.rdo_04_normal);
		btn5.setBackgroundResource(R.drawable.rdo_05_normal);

		switch (view.getId()) {
		case R.id.btn1:
			btn1.setBackgroundResource(R.drawable.rdo_01_press);
			break;
		case R.id.btn2:

			btn2.setBackgroundResource(R.drawable.rdo_02_press);
			break;
		case R.id.btn3:

			btn3.setBackgroundResource(R.drawable.rdo_03_press);
			break;
		case R.id.btn4:

			btn4.setBackgroundResource(R.drawable.rdo_04_press);
			break;
		case R.id.btn5:
			btn5.setBackgroundResource(R.drawable.rdo_05_press);
			break;

		}
	}
}
