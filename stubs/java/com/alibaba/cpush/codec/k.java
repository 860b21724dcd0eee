// Stand-in for the push channel frame header: the first byte of a frame is the message type.
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.InvalidDataPacket;

public class k {
	public int a;

	public k(com.alibaba.cpush.codec.support.a in) throws InvalidDataPacket {
		if (in.remaining() == 0) {
			throw new InvalidDataPacket("empty_packet");
		}
		a = in.readByte();
	}
}
