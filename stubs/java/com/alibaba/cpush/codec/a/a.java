// Stand-in for the push channel decryption: the stand-in channel is not encrypted, so the input is returned as is.
package com.alibaba.cpush.codec.a;

import com.alibaba.cpush.codec.k;

public class a {
	public static com.alibaba.cpush.codec.support.a a(k header, com.alibaba.cpush.codec.support.a in) {
		return in;
	}

	public static com.alibaba.cpush.codec.support.a a(k header, com.alibaba.cpush.codec.support.a in, byte[] key) {
		return in;
	}
}
