// Stand-in for the push channel's packet encryption kinds.
package com.alibaba.cchannel.security.encryption;

public enum EncryptType {
	none, symmetrical, asymmetrical
}
