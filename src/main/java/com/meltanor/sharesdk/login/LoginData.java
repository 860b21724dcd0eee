/*
 * Plain public-field holder; callers set and read the four strings directly.
 */
package com.meltanor.sharesdk.login;

/**
 * 第三方登录得到的用户信息
 */
public class LoginData {
	public String id;
	public String name;
	public String token;
	public String tokenSecret;
}
