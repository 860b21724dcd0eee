// Stand-in for push channel message type 18 (see n for the body).
package com.alibaba.cpush.codec;

public class v extends n {
	public v(k header) {
		super(header);
	}
}
