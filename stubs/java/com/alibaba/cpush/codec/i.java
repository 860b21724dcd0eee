// Stand-in for push channel message type 11 (see n for the body).
package com.alibaba.cpush.codec;

public class i extends n {
	public i(k header) {
		super(header);
	}
}
