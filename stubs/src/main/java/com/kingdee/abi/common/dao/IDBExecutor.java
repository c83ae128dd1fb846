// Stand-in for the engine's DB executor interface.
package com.kingdee.abi.common.dao;

import java.sql.SQLException;
import java.util.List;

import com.kingdee.abi.common.exception.AbstractIntegratedException;

public interface IDBExecutor {
	<T> T query(String sql, Object[] params, ResultHandler<T> handler) throws AbstractIntegratedException, SQLException;

	int execute(String sql, Object[] params) throws AbstractIntegratedException, SQLException;

	int[] executeBatch(String sql, List<Object[]> paramsList) throws AbstractIntegratedException, SQLException;

	String genUUID();

	Object createSqlParameterBytes(byte[] bytes, int offset, int length);

	String genStringId(String tableName);
}
