// Stand-in for push channel message type 9 (see n for the body).
package com.alibaba.cpush.codec;

public class c extends n {
	public c(k header) {
		super(header);
	}
}
