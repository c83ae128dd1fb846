// Stand-in for the platform's transactions: one connection per thread; nested required() calls join it.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TX {
	private static final ThreadLocal<Connection> CONNECTION = new ThreadLocal<>();

	private static final ThreadLocal<Boolean> ROLLBACK = new ThreadLocal<>();

	public static TXHandle required(String name) {
		if (CONNECTION.get() != null) {
			return new TXHandle(false);
		}
		try {
			Connection conn = DB.getConnection();
			conn.setAutoCommit(false);
			CONNECTION.set(conn);
			ROLLBACK.set(Boolean.FALSE);
			return new TXHandle(true);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public static Connection currentConnection() {
		return CONNECTION.get();
	}

	static void markRollback() {
		ROLLBACK.set(Boolean.TRUE);
	}

	static void end(boolean outermost) {
		if (!outermost) {
			return;
		}
		Connection conn = CONNECTION.get();
		CONNECTION.remove();
		try {
			if (Boolean.TRUE.equals(ROLLBACK.get())) {
				conn.rollback();
			} else {
				conn.commit();
			}
			conn.close();
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			ROLLBACK.remove();
		}
	}
}
