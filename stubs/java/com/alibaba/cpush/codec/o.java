// Stand-in for push channel message type 5 (see n for the body).
package com.alibaba.cpush.codec;

public class o extends n {
	public o(k header) {
		super(header);
	}
}
