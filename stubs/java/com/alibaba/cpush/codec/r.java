// Stand-in for push channel message type 4 (see n for the body).
package com.alibaba.cpush.codec;

public class r extends n {
	public r(k header) {
		super(header);
	}
}
