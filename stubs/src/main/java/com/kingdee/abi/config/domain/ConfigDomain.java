// Stand-in for the engine's system settings: values of T_ABI_CONFIG by key, read as UTF-8 text; this stand-in keeps no
// cache and reads the table each time.
package com.kingdee.abi.config.domain;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

public class ConfigDomain {
	private final IDBExecutor dbExecutor;

	public ConfigDomain(IDBExecutor dbExecutor, UserContext userContext) {
		this.dbExecutor = dbExecutor;
	}

	/**
	 * A key without a row is left out of the map.
	 */
	public Map<String, String> getConfigByKeysCache(List<String> keys) throws AbstractIntegratedException, SQLException {
		String sql = "SELECT FKEY, FVALUE FROM T_ABI_CONFIG WHERE FKEY IN (" + String.join(",", Collections.nCopies(keys.size(), "?")) + ")";
		return dbExecutor.query(sql, keys.toArray(), rs -> {
			Map<String, String> values = new HashMap<>();
			while (rs.next()) {
				byte[] value = rs.getBytes("FVALUE");
				values.put(rs.getString("FKEY"), value == null ? null : new String(value, StandardCharsets.UTF_8));
			}
			return values;
		});
	}
}
