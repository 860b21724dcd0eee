// Stand-in for the WeChat open SDK factory: remembers the app id registered.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	private static volatile String registeredAppId;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}
		};
	}

	/** The app id last registered, for tests. */
	public static String getRegisteredAppId() {
		return registeredAppId;
	}
}
