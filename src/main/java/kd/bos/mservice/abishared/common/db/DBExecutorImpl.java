/*
 * Adapts the engine's database interface to the platform DB on the "qing" route. Platform runtime
 * exceptions that wrap an SQLException are unwrapped, so engine callers see SQLException as the
 * interface declares.
 */
package kd.bos.mservice.abishared.common.db;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ResultHandler;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 引擎的数据库执行器，SQL交给平台的DB在轻分析的库上执行
 */
public class DBExecutorImpl implements IDBExecutor {
	private static final DBRoute ROUTE = DBRoute.of("qing");

	/**
	 * One stateless instance shared by every caller.
	 */
	private static final DBExecutorImpl INSTANCE = new DBExecutorImpl();

	public static IDBExecutor getInstance() {
		return INSTANCE;
	}

	@Override
	public <T> T query(String sql, Object[] params, ResultHandler<T> handler) throws SQLException {
		try {
			// The lambda adapts the engine's ResultHandler to the platform result callback.
			return DB.query(ROUTE, sql, params, rs -> handler.handle(rs));
		} catch (RuntimeException e) {
			// toSQLException throws the wrapped SQLException itself; otherwise it returns the
			// original runtime exception, which is then thrown here.
			throw toSQLException(e);
		}
	}

	@Override
	public int execute(String sql, Object[] params) throws SQLException {
		try {
			return DB.update(ROUTE, sql, params);
		} catch (RuntimeException e) {
			throw toSQLException(e);
		}
	}

	@Override
	public int[] executeBatch(String sql, List<Object[]> paramsList) throws SQLException {
		try {
			return DB.executeBatch(ROUTE, sql, paramsList);
		} catch (RuntimeException e) {
			throw toSQLException(e);
		}
	}

	// 二进制参数取字节数组中的一段
	@Override
	public Object createSqlParameterBytes(byte[] bytes, int offset, int length) {
		// Copies, for example, bytes of length 10 with offset 2 and length 3 as indices 2 to 4; a
		// range past the end pads with zeros, and a start past the end throws.
		return Arrays.copyOfRange(bytes, offset, offset + length);
	}

	@Override
	public String genUUID() {
		// A random UUID without dashes: 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	@Override
	public String genStringId(String tableName) {
		// The table name is ignored; every id is a fresh UUID.
		return genUUID();
	}

	// 平台DB把SQL异常包装为运行时异常，这里还原为SQLException
	private static RuntimeException toSQLException(RuntimeException e) throws SQLException {
		if (e.getCause() instanceof SQLException) {
			throw (SQLException) e.getCause();
		}
		return e;
	}
}
