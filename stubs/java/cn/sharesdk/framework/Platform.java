// Stand-in for ShareSDK's Platform: signs in with the account set by ShareSDK.setTestAccount, else reports onError.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private boolean sso = true, valid;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void SSOSetting(boolean disable) {
		sso = !disable;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void showUser(String account) {
		signIn(ACTION_USER_INFOR);
	}

	public boolean isAuthValid() {
		return valid;
	}

	public void authorize() {
		if (!valid) {
			signIn(ACTION_AUTHORIZING);
		}
	}

	private void signIn(final int action) {
		String[] a;
		synchronized (ShareSDK.accounts) {
			a = ShareSDK.accounts.get(name);
		}
		final HashMap<String, Object> res = new HashMap<String, Object>();
		if (a != null) {
			db.userId = a[0];
			db.userName = a[1];
			db.userIcon = a[2];
			db.token = a[3];
			res.put("id", a[0]);
			res.put("nickname", a[1]);
			res.put("icon", a[2]);
		}
		final boolean ok = valid = a != null;
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (ok) {
					l.onComplete(Platform.this, action, res);
				} else {
					l.onError(Platform.this, action, new IllegalStateException(name + ": no account signed in"));
				}
			}
		});
	}

	public static class ShareParams {
		private String text, title, url, imageUrl;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}
}
