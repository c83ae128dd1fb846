// Stand-in for the engine's subject store: the subject records of SubjectDomain (null for an unknown id).
package com.kingdee.abi.subject.dao.newabi.impl;

import java.sql.SQLException;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.subject.dao.newabi.ISubjectDao;
import com.kingdee.abi.subject.domain.SubjectDomain;
import com.kingdee.abi.subject.model.SubjectPO;

public class SubjectDaoImpl implements ISubjectDao {
	private final IDBExecutor dbExecutor;

	public SubjectDaoImpl(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	@Override
	public SubjectPO getById(String subjectId) throws SQLException, AbstractIntegratedException {
		return new SubjectDomain(null, dbExecutor, null).getById(subjectId);
	}
}
