/*
 * Tests class a over a real loopback socket. serve opens a ServerSocket on a free port and lets a
 * connect to it. It then writes one frame per given type and closes the connection. The listener
 * turns every callback into a string in events, tagging b as "open" and c as "eof", so each test
 * compares the exact sequence.
 */
package com.alibaba.cpush.client.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.cpush.codec.c;
import com.alibaba.cpush.codec.f;
import com.alibaba.cpush.codec.i;
import com.alibaba.cpush.codec.m;
import com.alibaba.cpush.codec.n;
import com.alibaba.cpush.codec.p;
import com.alibaba.cpush.codec.q;
import com.alibaba.cpush.codec.t;
import com.alibaba.cpush.codec.v;
import com.alibaba.cpush.codec.w;

import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ClientCallbackTest {
	/**
	 * Synchronized because entries may be added from the thread returned by connect while the test
	 * thread reads the list.
	 */
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	a client;

	final ClientListener listener = new ClientListener() {
		public void b() { events.add("open " + client.e.get()); }
		public void c() { events.add("eof"); }
		public void a(Exception ex) { events.add(ex.getClass().getSimpleName() + " " + ex.getMessage()); }
		void add(n msg) { events.add(msg.getClass().getSimpleName() + " " + msg.body); }
		public void a(f msg) { add(msg); }
		public void a(t msg) { add(msg); }
		public void a(c msg) { add(msg); }
		public void a(i msg) { add(msg); }
		public void a(p msg) { add(msg); }
		public void a(w msg) { add(msg); }
		public void a(q msg) { add(msg); }
		public void a(v msg) { add(msg); }
		public void a(m msg) { add(msg); }
	};

	/** Serves the frames (type byte + body "b<type>"; a null type sends a bad length) to one client. */
	void serve(Integer... types) throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			client = new a(listener);
			Thread reader = client.connect("127.0.0.1", server.getLocalPort());
			try (Socket s = server.accept(); DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
				for (Integer type : types) {
					// Frame layout: a 4-byte length counting the type byte plus the body, then the
					// type byte, then the body. Type 13 gives length 4, byte 13 and "b13". A null
					// type writes length -1, byte 0 and "bnull".
					byte[] body = ("b" + type).getBytes(StandardCharsets.UTF_8);
					out.writeInt(type == null ? -1 : body.length + 1);
					out.write(type == null ? 0 : type);
					out.write(body);
				}
			}
			// Waits up to 10 seconds for the reader thread to end; the socket was already closed
			// above, so the stream has ended.
			reader.join(10000);
		}
	}

	@Test
	public void packetsOfEachTypeReachTheListenerThenEofDisconnects() throws Exception {
		List<Integer> all = new ArrayList<>();
		for (int type = 1; type <= 19; type++) all.add(type);
		serve(all.toArray(new Integer[0]));
		assertEquals("[open true, f b2, q b3, p b6, c b9, i b11, t b13, m b15, w b16, v b18, "
				+ "InvalidDataPacket unknown_messageType, eof]", events.toString());
		assertFalse(client.e.get());
	}

	@Test
	public void refusedOrBrokenConnectionMarksDisconnected() throws Exception {
		int port;
		// Binding a port and then closing it gives a port where nothing listens, so the connect is
		// refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		client = new a(listener);
		client.connect("127.0.0.1", port).join(10000);
		assertEquals(1, events.size());
		// Only the exception class is checked, not the message text after it.
		assertEquals("ConnectException", events.get(0).split(" ")[0]);
		assertFalse(client.e.get());

		events.clear();
		// A valid type-2 frame followed by a length of -1: the expected events stop at the
		// IOException, with no eof.
		serve(2, null);
		assertEquals("[open true, f b2, IOException bad frame length -1]", events.toString());
		assertFalse(client.e.get());
	}
}
