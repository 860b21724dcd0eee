// Stand-in for the push channel's bad-packet error.
package com.alibaba.cchannel.security.encryption;

public class InvalidDataPacket extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidDataPacket(String msg) {
		super(msg);
	}
}
