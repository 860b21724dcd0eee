// Stand-in for the push channel codec's input over one frame (big-endian).
package com.alibaba.cpush.codec.support;

import com.alibaba.cchannel.security.encryption.InvalidDataPacket;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class a {
	private final byte[] buf;
	private int pos;

	public a(byte[] data) {
		buf = data;
	}

	public int remaining() {
		return buf.length - pos;
	}

	private void need(int n) throws InvalidDataPacket {
		if (n < 0 || remaining() < n) {
			throw new InvalidDataPacket("truncated_packet");
		}
	}

	public int readByte() throws InvalidDataPacket {
		need(1);
		return buf[pos++] & 0xff;
	}

	public int readInt() throws InvalidDataPacket {
		need(4);
		int v = 0;
		for (int i = 0; i < 4; i++) {
			v = (v << 8) | (buf[pos++] & 0xff);
		}
		return v;
	}

	public byte[] readBytes(int n) throws InvalidDataPacket {
		need(n);
		pos += n;
		return Arrays.copyOfRange(buf, pos - n, pos);
	}

	/** A 4-byte length, then that many UTF-8 bytes. */
	public String readString() throws InvalidDataPacket {
		return new String(readBytes(readInt()), StandardCharsets.UTF_8);
	}

	public String readRest() throws InvalidDataPacket {
		return new String(readBytes(remaining()), StandardCharsets.UTF_8);
	}
}
