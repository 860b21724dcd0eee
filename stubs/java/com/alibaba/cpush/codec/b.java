// Stand-in for push channel message type 8 (see n for the body).
package com.alibaba.cpush.codec;

public class b extends n {
	public b(k header) {
		super(header);
	}
}
