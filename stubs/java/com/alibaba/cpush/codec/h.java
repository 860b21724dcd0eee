// Stand-in for push channel message type 10 (see n for the body).
package com.alibaba.cpush.codec;

public class h extends n {
	public h(k header) {
		super(header);
	}
}
