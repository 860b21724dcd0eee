/*
 * Opens the ShareSDK one-key share panel with fixed promotion text and links, and reports the
 * outcome to the user with toasts.
 */
package com.miratro.app.util;

import android.app.Activity;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.miratro.app.R;
import com.jalmebex.custom.MyToast;

import java.util.HashMap;

public class ShareUtil {

	/**
	 * Each call builds a fresh OnekeyShare, so no settings carry over from one share to the next.
	 */
	public static void showShare(Activity activity) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher,"给力价");
		// 分享时Notification的标题和内容
		oks.setTitleUrl("http://download.example/?m=apps");
		// text是分享文本，所有平台都需要这个字段
		oks.setText("强烈推荐! @示例官方 下载客户端 http://download.example/?m=apps");
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://download.example/?m=apps");
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("给力价");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite("cloudCamera");
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://download.example/?m=apps");
		oks.setVenueName("给力价");
		oks.setSilent(false);
		oks.setCallback(new OneKeyShareCallback());
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		// 启动分享GUI
		oks.show(activity);
	}

	/**
	 * 分享监听回调类
	 */
	public static class OneKeyShareCallback implements PlatformActionListener {

		/**
		 * A failure prints the stack trace and shows a toast. The platform and action code are not
		 * checked, so every failure ends the same way.
		 */
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			t.printStackTrace();
			MyToast.show("分享失败");
		}

		@Override
		public void onCancel(Platform platform, int action) {
			MyToast.show("取消分享");
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			// Logs the platform's result map under this class's simple name before confirming
			// success.
			Log.d(getClass().getSimpleName(), res.toString());
			MyToast.show("分享成功");
		}
	}

	/**
	 * 分享内容自定义回调
	 */
	public static class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

		/**
		 * Left empty, so each platform shares the parameters set in showShare unchanged.
		 */
		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		}

	}
}
