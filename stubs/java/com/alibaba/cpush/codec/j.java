// Stand-in for push channel message type 7 (see n for the body).
package com.alibaba.cpush.codec;

public class j extends n {
	public j(k header) {
		super(header);
	}
}
