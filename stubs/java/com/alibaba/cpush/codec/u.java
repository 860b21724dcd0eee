// Stand-in for push channel message type 17 (see n for the body).
package com.alibaba.cpush.codec;

public class u extends n {
	public u(k header) {
		super(header);
	}
}
