// Stand-in for the engine's SQL macro variable comparison: whether a value is among a SQL's first-column values.
package com.kingdee.abi.macro.domain;

import java.sql.SQLException;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

public abstract class SQLMacroVarCompareProvider {
	protected abstract IDBExecutor getDBExecutor();

	public boolean compare(String sql, String value) throws AbstractIntegratedException, SQLException {
		return getDBExecutor().query(sql, null, rs -> {
			while (rs.next()) {
				if (String.valueOf(rs.getObject(1)).equals(value)) {
					return true;
				}
			}
			return false;
		});
	}
}
