// Stand-in for the Taobao (Baichuan) TAE SDK login callback.
package com.taobao.tae.sdk.callback;

import com.taobao.tae.sdk.model.Session;

public interface LoginCallback {
	void onSuccess(Session session);

	void onFailure(int code, String msg);
}
