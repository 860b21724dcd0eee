// Stand-in for the Taobao (Baichuan) TAE SDK user.
package com.taobao.tae.sdk.model;

public class User {
	public String nick;
	public String avatarUrl;

	public User(String nick, String avatarUrl) {
		this.nick = nick;
		this.avatarUrl = avatarUrl;
	}
}
