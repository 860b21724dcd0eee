/*
 * Base activity that closes itself when the title bar's left button is clicked and offers a
 * one-key share dialog built with OnekeyShare. Subclasses inherit that click handling and can call
 * showShare. The inner callback classes report the share result as toasts or a log line.
 */
package com.miratro.app.base;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.miratro.app.R;
import com.jalmebex.base.BaseRequestFragmentActivity;
import com.jalmebex.custom.MyToast;

import java.util.HashMap;

public class BaseAct extends BaseRequestFragmentActivity implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		// Only ibTitleBarLeft is handled here, so a subclass that overrides onClick must call
		// super to keep the close behaviour.
		switch (v.getId()) {
		
		case R.id.ibTitleBarLeft:
			finish();
			break;
			
		default:
			break;
		}
	}
	
	public void showShare(boolean silent, String platform, String content) {
		final OnekeyShare oks = new OnekeyShare();
		// Null or empty content falls back to the share_content string. The app_id string is then
		// appended in brackets either way, so content "hi" becomes "hi【" plus app_id plus "】".
		if (TextUtils.isEmpty(content)) {
			content = getString(R.string.share_content);
		}
		content += "【"+getString(R.string.app_id)+"】";
		oks.setTitle("#"+getString(R.string.app_id)+"#");
		oks.setText(content);
		oks.setSilent(silent);

		// 指定分享平台，和slient一起使用可以直接分享到指定的平台
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 快捷分享的操作结果将通过OneKeyShareCallback回调
		oks.setCallback(new OneKeyShareCallback());
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

		oks.show(this);
	}

	// 一键分享回调
	public class OneKeyShareCallback implements PlatformActionListener {

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			// Success only logs the returned map under the callback class's simple name, and the
			// user sees no toast.
			Log.d(getClass().getSimpleName(), res.toString());
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			t.printStackTrace();
			MyToast.show("分享失败");
		}

		@Override
		public void onCancel(Platform platform, int action) {
			MyToast.show("取消分享");
		}
	}

	public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		}

	}
	
}
