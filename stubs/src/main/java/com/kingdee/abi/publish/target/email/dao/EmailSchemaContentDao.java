// Stand-in for the engine's DAO of e-mail push schemas: the analysis model kept under the configuration's id
// (T_ABI_PUSH_SCHEMA).
package com.kingdee.abi.publish.target.email.dao;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

public class EmailSchemaContentDao {
	private final IDBExecutor dbExecutor;

	public EmailSchemaContentDao(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public byte[] getSchemaContent(String configId) throws AbstractIntegratedException, SQLException {
		String content = dbExecutor.query("SELECT FCONTENT FROM T_ABI_PUSH_SCHEMA WHERE FID = ?", new Object[] { configId },
				rs -> rs.next() ? rs.getString(1) : null);
		return content == null ? null : content.getBytes(StandardCharsets.UTF_8);
	}
}
