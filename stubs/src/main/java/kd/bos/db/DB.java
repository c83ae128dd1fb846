// Stand-in for the platform's database access: runs the SQL on an in-memory H2 database created from /abi-schema.sql;
// every route's database type is that database's; the platform dialect's "SELECT TOP n,m" (n rows after the first m)
// becomes H2's LIMIT n OFFSET m.
package kd.bos.db;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.RunScript;

import kd.bos.db.tx.TX;

public class DB {
	private static final String URL = "jdbc:h2:mem:abi;DB_CLOSE_DELAY=-1";

	private static final Pattern TOP = Pattern.compile("^(\\s*SELECT\\s+)TOP\\s+(\\d+)\\s*,\\s*(\\d+)\\s+", Pattern.CASE_INSENSITIVE);

	private static boolean schemaCreated;

	public static synchronized Connection getConnection() throws SQLException {
		Connection conn = DriverManager.getConnection(URL, "sa", "");
		if (!schemaCreated) {
			try (Reader reader = new InputStreamReader(DB.class.getResourceAsStream("/abi-schema.sql"), StandardCharsets.UTF_8)) {
				RunScript.execute(conn, reader);
			} catch (java.io.IOException e) {
				throw new SQLException(e);
			}
			schemaCreated = true;
		}
		return conn;
	}

	public static DBType getDBType(DBRoute route) {
		return run("SELECT 1", (conn, ps) -> {
			String product = conn.getMetaData().getDatabaseProductName().replace(" ", "").toLowerCase();
			for (DBType dbType : DBType.values()) {
				if (product.contains(dbType.name().toLowerCase())) {
					return dbType;
				}
			}
			throw new IllegalStateException("unknown database " + product);
		});
	}

	/**
	 * The route is ignored in this stub, and so are the routes given to update, execute and
	 * executeBatch: each statement goes to the one H2 database, or to the connection of the open
	 * TX. The platform's DB runs it on the database that the route names.
	 */
	public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
		return run(sql, (conn, ps) -> {
			bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				return handler.handle(rs);
			}
		});
	}

	public static int update(DBRoute route, String sql, Object[] params) {
		return run(sql, (conn, ps) -> {
			bind(ps, params);
			return ps.executeUpdate();
		});
	}

	public static boolean execute(DBRoute route, String sql, Object[] params) {
		return update(route, sql, params) > 0;
	}

	public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
		return run(sql, (conn, ps) -> {
			for (Object[] params : paramsList) {
				bind(ps, params);
				ps.addBatch();
			}
			return ps.executeBatch();
		});
	}

	private interface Work<T> {
		T run(Connection conn, PreparedStatement ps) throws Exception;
	}

	private static <T> T run(String sql, Work<T> work) {
		Connection txConn = TX.currentConnection();
		try {
			Connection conn = txConn != null ? txConn : getConnection();
			try (PreparedStatement ps = conn.prepareStatement(translate(sql))) {
				return work.run(conn, ps);
			} finally {
				if (txConn == null) {
					conn.close();
				}
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private static String translate(String sql) {
		Matcher top = TOP.matcher(sql);
		return top.find() ? top.replaceFirst("$1") + " LIMIT " + top.group(2) + " OFFSET " + top.group(3) : sql;
	}

	private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
		if (params == null) {
			return;
		}
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
	}
}
