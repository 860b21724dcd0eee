// Stand-in for the Taobao (Baichuan) TAE SDK login session.
package com.taobao.tae.sdk.model;

public class Session {
	private final String userId;
	private final User user;

	public Session(String userId, User user) {
		this.userId = userId;
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	public String getUserId() {
		return userId;
	}
}
