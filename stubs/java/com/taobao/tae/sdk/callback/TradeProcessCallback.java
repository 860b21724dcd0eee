// Stand-in for the Taobao (Baichuan) TAE SDK trade callback.
package com.taobao.tae.sdk.callback;

import com.taobao.tae.sdk.model.TradeResult;

public interface TradeProcessCallback {
	void onPaySuccess(TradeResult tradeResult);

	void onFailure(int code, String msg);
}
