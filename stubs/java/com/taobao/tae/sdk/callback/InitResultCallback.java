// Stand-in for the Taobao (Baichuan) TAE SDK init callback.
package com.taobao.tae.sdk.callback;

public interface InitResultCallback {
	void onSuccess();

	void onFailure(int code, String msg);
}
