// Stand-in for the engine's reader of a table's AI configuration for its query model (see AiTableConfigDomain).
package com.kingdee.abi.ai.recall.data.semantic;

import java.sql.SQLException;
import java.util.List;

import com.kingdee.abi.ai.config.domain.AiTableConfigDomain;
import com.kingdee.abi.ai.config.model.vo.TableConfigVO;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

public class DefaultTableConfigReader {
	private final IDBExecutor dbExecutor;

	public DefaultTableConfigReader(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public List<TableConfigVO> read(String subjectId, String tableId) throws AbstractIntegratedException, SQLException {
		return AiTableConfigDomain.getInstance(dbExecutor).findBySubjectConfigIdAndTableId(subjectId, tableId);
	}
}
