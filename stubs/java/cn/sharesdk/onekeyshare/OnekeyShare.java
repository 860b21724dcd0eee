// Stand-in for ShareSDK's OnekeyShare panel: hands the text to Android's ACTION_SEND chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare {
	private String title, text, url, imageUrl, platform = "Android";
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customize;

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setVenueName(String venueName) {
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customize) {
		this.customize = customize;
	}

	public void show(Context context) {
		Platform plat = ShareSDK.getPlatform(context, platform);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		sp.setUrl(url);
		sp.setImageUrl(imageUrl);
		if (customize != null) {
			customize.onShare(plat, sp);
		}
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, sp.getText()).putExtra(Intent.EXTRA_SUBJECT, sp.getTitle());
		Intent chooser = Intent.createChooser(send, sp.getTitle());
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
		} catch (RuntimeException e) {
			if (callback != null) {
				callback.onError(plat, Platform.ACTION_SHARE, e);
			}
			return;
		}
		if (callback != null) {
			callback.onComplete(plat, Platform.ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
