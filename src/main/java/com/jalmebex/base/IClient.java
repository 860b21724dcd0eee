/*
 * Receiver side of a request: its result arrives as an android Message.
 */
package com.jalmebex.base;

import android.os.Message;

/**
 * 请求结果的接收方
 */
public interface IClient {
	boolean handleMessage(Message msg);
}
