// Stand-in for the engine's subject store.
package com.kingdee.abi.subject.dao.newabi;

import java.sql.SQLException;

import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.subject.model.SubjectPO;

public interface ISubjectDao {
	SubjectPO getById(String subjectId) throws SQLException, AbstractIntegratedException;
}
