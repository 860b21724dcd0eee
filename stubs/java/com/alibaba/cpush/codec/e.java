// Stand-in for push channel message type 1 (see n for the body).
package com.alibaba.cpush.codec;

public class e extends n {
	public e(k header) {
		super(header);
	}
}
