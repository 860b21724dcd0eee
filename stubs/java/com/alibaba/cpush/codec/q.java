// Stand-in for push channel message type 3 (see n for the body).
package com.alibaba.cpush.codec;

public class q extends n {
	public q(k header) {
		super(header);
	}
}
