/*
 * Contract for registering clients and routing result Messages back to one client by its hash
 * code.
 */
package com.jalmebex.base;

import android.os.Message;

/**
 * 请求的管理者：登记客户端，转发请求，按hashCode把结果送回
 */
public interface IRequestManager {
	boolean attach(IClient client);

	boolean detach(int clientHashCode);

	boolean receiveMessage(IClient client, Message msg);

	boolean sendMessage(int hashCode, Message msg);
}
