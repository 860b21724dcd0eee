// Stand-in for push channel message type 16 (see n for the body).
package com.alibaba.cpush.codec;

public class w extends n {
	public w(k header) {
		super(header);
	}
}
