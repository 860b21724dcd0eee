/*
 * Application subclass that, once per process and before any activity, sets up shared helpers and
 * then the third-party SDKs. Order matters: RequestManager, MyToast, NetUtil, UilManager and
 * Mydata are ready before TaeSDK, WeChat, ShareSDK, JPush and SMSSDK start, and the TaeSDK failure
 * callback relies on the toast singleton. initJiGuangTuiSong also opens three SharedPreferences
 * files exposed as public statics.
 */
package com.miratro.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.SMSSDK;

import com.miratro.app.base.Mydata;
import com.jalmebex.custom.MyToast;
import com.jalmebex.manager.RequestManager;
import com.jalmebex.manager.UilManager;
import com.jalmebex.utils.NetUtil;
import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.callback.InitResultCallback;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashSet;
import java.util.Set;

public class MyApp  extends Application{
	/**
	 * Assigned in initJiGuangTuiSong; they stay null until onCreate has run.
	 */
	public static SharedPreferences sSpTuiSong,sSpTiXing,sHomeKinds;

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}
	private void init() {
		RequestManager.init(getApplicationContext());
		MyToast.initSingleton(getApplicationContext());
		NetUtil.init(this);
		UilManager.init(getApplicationContext());
		Mydata.init(getApplicationContext());
		initBaiChuan();// 初始化百川
		initDiSanFang();
		initJiGuangTuiSong();
		SMSSDK.initSDK(this, getString(R.string.sms_key), getString(R.string.sms_secret));
	}
	
	
	
	
	
	private void initJiGuangTuiSong() {
		sSpTuiSong = getSharedPreferences("tuisong", Context.MODE_PRIVATE);
		sSpTiXing = getSharedPreferences("tixing", Context.MODE_PRIVATE);
		sHomeKinds = getSharedPreferences("homeKinds", Context.MODE_PRIVATE);
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		Context context=getApplicationContext();
		Set<String>tagSet=new HashSet<String>();
		// Every install registers with this one fixed tag.
		tagSet.add("android_1_0_0");
		TagAliasCallback aliasCallback=new TagAliasCallback() {
			
			// The tag registration result is ignored, so a failed setTags goes unnoticed.
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				
			}
		};
		JPushInterface.setTags(context, tagSet, aliasCallback);
		// The stored flag defaults to true, so push stays on unless a false value has been saved,
		// in which case it is stopped right after init.
		boolean tuiSong=sSpTuiSong.getBoolean("tuisong", true);
		if(!tuiSong)
			JPushInterface.stopPush(getApplicationContext());
	}

	
	/** 方法：初始化第三方 */
	private void initDiSanFang() {
		// 初始化微信, ShareSDK
		String APP_ID = "WECHAT_APP_ID";
		IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		ShareSDK.initSDK(this, "SHARESDK_APP_KEY");
	}
	private void initBaiChuan() {
		TaeSDK.setEnvIndex(1);
		InitResultCallback callBack = new InitResultCallback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int code, String msg) {
				// Runs after asyncInit finishes; MyToast works here because init set up its
				// singleton first.
				MyToast.show("百川初始化失败！" + code + "信息:" + msg);
			}
		};
		// 初始化
		TaeSDK.asyncInit(this, callBack);
	}
}
