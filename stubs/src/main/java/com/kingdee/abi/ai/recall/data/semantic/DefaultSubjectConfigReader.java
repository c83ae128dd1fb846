// Stand-in for the engine's reader of a subject's settings for its query model: the subject must exist.
package com.kingdee.abi.ai.recall.data.semantic;

import java.sql.SQLException;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.subject.domain.SubjectDomain;

public class DefaultSubjectConfigReader {
	private final IDBExecutor dbExecutor;

	public DefaultSubjectConfigReader(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public void read(String subjectId) throws AbstractIntegratedException, SQLException {
		new SubjectDomain(null, dbExecutor, null).checkSubjectExist(subjectId);
	}
}
