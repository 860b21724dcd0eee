// Stand-in for the Taobao (Baichuan) TAE SDK logout callback.
package com.taobao.tae.sdk.callback;

public interface LogoutCallback {
	void onSuccess();

	void onFailure(int code, String msg);
}
