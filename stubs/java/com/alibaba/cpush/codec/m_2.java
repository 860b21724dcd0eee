// Stand-in for push channel message type 15 (see n for the body).
package com.alibaba.cpush.codec;

public class m_2 extends n {
	public m_2(k header) {
		super(header);
	}
}
