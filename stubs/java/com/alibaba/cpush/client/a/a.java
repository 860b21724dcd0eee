// Stand-in for the push channel client: a plain socket; each frame is a 4-byte big-endian length, then the frame.
package com.alibaba.cpush.client.a;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

public class a {
	public volatile ClientListener d;
	/** Connected. */
	public final AtomicBoolean e = new AtomicBoolean();
	/** Session key for symmetrical packets (unused: the stand-in channel is not encrypted). */
	public volatile byte[] f;
	private volatile Socket socket;

	public a(ClientListener listener) {
		d = listener;
	}

	/** Connects and reads frames on a new thread until the connection ends. */
	public Thread connect(final String host, final int port) {
		final ClientCallback cb = new ClientCallback(this);
		Thread th = new Thread(new Runnable() {
			public void run() {
				Socket s;
				try {
					s = new Socket(host, port);
				} catch (IOException ex) {
					cb.a(ex);
					return;
				}
				socket = s;
				cb.a();
				try {
					DataInputStream in = new DataInputStream(s.getInputStream());
					while (true) {
						int len;
						try {
							len = in.readInt();
						} catch (EOFException end) {
							break;
						}
						if (len < 0) {
							throw new IOException("bad frame length " + len);
						}
						byte[] frame = new byte[len];
						in.readFully(frame);
						cb.a(frame);
					}
					cb.a(new EOFException());
				} catch (IOException ex) {
					cb.a(ex);
				} finally {
					close();
				}
			}
		}, "push-channel");
		th.setDaemon(true);
		th.start();
		return th;
	}

	public void close() {
		Socket s = socket;
		if (s != null) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}
}
