// Stand-in for the Taobao (Baichuan) TAE SDK result codes.
package com.taobao.tae.sdk.constant;

public enum ResultCode {
	SUCCESS(0, "success"),
	USER_CANCEL(10003, "no Taobao account available"),
	TRADE_NOT_PAID(10010, "order not paid"),
	QUERY_ORDER_RESULT_EXCEPTION(10011, "order query failed");

	public final int code;
	public final String msg;

	ResultCode(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}
}
