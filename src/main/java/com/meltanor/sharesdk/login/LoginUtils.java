/*
 * Starts ShareSDK login for the named platform as soon as a subclass is constructed, with SSO
 * turned off and this object receiving the platform's result callbacks.
 */
package com.meltanor.sharesdk.login;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public abstract class LoginUtils implements PlatformActionListener {

	public LoginUtils(Context context, String platformName) {
		Platform plat = ShareSDK.getPlatform(context, platformName);
		plat.SSOSetting(false); // SSO登录开关
		plat.setPlatformActionListener(this);
		plat.showUser(null); // 授权并获取用户信息
		plat.authorize();
	}

}
