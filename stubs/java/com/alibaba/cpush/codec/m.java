// Stand-in for push channel message type 15 (see n for the body).
package com.alibaba.cpush.codec;

public class m extends n {
	public m(k header) {
		super(header);
	}
}
