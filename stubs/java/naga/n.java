// Stand-in for the NIO socket observer the push channel client reports to.
package naga;

public abstract class n {
	/** Connection opened. */
	public abstract void a();

	/** Packet sent. */
	public abstract void b();

	/** One frame received. */
	public abstract void a(byte[] packet);

	/** Connection refused or broken (EOFException when the peer closed). */
	public abstract void a(Exception broken);
}
