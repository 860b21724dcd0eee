// Stand-in for ShareSDK: no third-party accounts here; QQ/Weibo sign-in works only for an account a test set.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	public static volatile String appKey;
	static final Map<String, String[]> accounts = new HashMap<String, String[]>();

	public static void initSDK(Context context) {
	}

	public static void initSDK(Context context, String key) {
		appKey = key;
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}

	/** Test hook: the account a platform signs in with (userId null removes it). */
	public static void setTestAccount(String platformName, String userId, String userName, String icon, String token) {
		synchronized (accounts) {
			if (userId == null) {
				accounts.remove(platformName);
			} else {
				accounts.put(platformName, new String[] { userId, userName, icon, token });
			}
		}
	}
}
