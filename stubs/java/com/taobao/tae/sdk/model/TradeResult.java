// Stand-in for the Taobao (Baichuan) TAE SDK trade result.
package com.taobao.tae.sdk.model;

import java.util.List;

public class TradeResult {
	public List<Long> paySuccessOrders;
	public List<Long> payFailedOrders;
}
