// Stand-in for push channel message type 2 (see n for the body).
package com.alibaba.cpush.codec;

public class f extends n {
	public f(k header) {
		super(header);
	}
}
