// Stand-in for the push channel client's listener: what ClientCallback hands each event and decoded message to.
package com.alibaba.cpush.client.a;

import com.alibaba.cpush.codec.c;
import com.alibaba.cpush.codec.f;
import com.alibaba.cpush.codec.i;
import com.alibaba.cpush.codec.m;
import com.alibaba.cpush.codec.p;
import com.alibaba.cpush.codec.q;
import com.alibaba.cpush.codec.t;
import com.alibaba.cpush.codec.v;
import com.alibaba.cpush.codec.w;

public interface ClientListener {
	/** Connected. */
	void b();

	/** Peer closed the connection. */
	void c();

	/** Connection refused, or a packet that could not be decoded. */
	void a(Exception ex);

	void a(f msg);

	void a(t msg);

	void a(c msg);

	void a(i msg);

	void a(p msg);

	void a(w msg);

	void a(q msg);

	void a(v msg);

	void a(m msg);
}
