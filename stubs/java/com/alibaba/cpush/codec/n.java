// Stand-in for the push channel message base: the body after the type byte is UTF-8 text.
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;
import com.alibaba.cchannel.security.encryption.InvalidDataPacket;

public abstract class n {
	public final k header;
	public String body;

	protected n(k header) {
		this.header = header;
	}

	public EncryptType b() {
		return EncryptType.none;
	}

	public void a(com.alibaba.cpush.codec.support.a in) throws InvalidDataPacket {
		body = in.readRest();
	}
}
