// Stand-in for push channel message type 14 (see n for the body).
package com.alibaba.cpush.codec;

public class l extends n {
	public l(k header) {
		super(header);
	}
}
