// Stand-in for the platform's transaction handle: closing the outermost handle commits, or rolls back once marked.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
	private final boolean outermost;

	TXHandle(boolean outermost) {
		this.outermost = outermost;
	}

	public void markRollback() {
		TX.markRollback();
	}

	@Override
	public void close() {
		TX.end(outermost);
	}
}
