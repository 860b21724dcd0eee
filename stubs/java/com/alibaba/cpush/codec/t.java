// Stand-in for push channel message type 13 (see n for the body).
package com.alibaba.cpush.codec;

public class t extends n {
	public t(k header) {
		super(header);
	}
}
