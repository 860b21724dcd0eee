// Stand-in for push channel message type 6 (see n for the body).
package com.alibaba.cpush.codec;

public class p extends n {
	public p(k header) {
		super(header);
	}
}
