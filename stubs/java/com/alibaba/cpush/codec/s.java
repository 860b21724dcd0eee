// Stand-in for push channel message type 12 (see n for the body).
package com.alibaba.cpush.codec;

public class s extends n {
	public s(k header) {
		super(header);
	}
}
