// Stand-in for the engine's subject domain: subjects (T_ABI_SUBJECT) lie in collaboration spaces, and a user may use
// the subjects of the spaces he is a member of (T_ABI_SPACE_MEMBER).
package com.kingdee.abi.subject.domain;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.subject.model.SpaceSubjectVO;
import com.kingdee.abi.subject.model.SubjectPO;
import com.kingdee.abi.subject.model.SubjectVO;

public class SubjectDomain {
	private static final String SELECT = "SELECT S.FID, S.FNAME, S.FDESCRIPTION, S.FSPACEID, S.FMODIFYTIME FROM T_ABI_SUBJECT S";

	private final UserContext userContext;

	private final IDBExecutor dbExecutor;

	public SubjectDomain(UserContext userContext, IDBExecutor dbExecutor, ITransactionManagement tx) {
		this.userContext = userContext;
		this.dbExecutor = dbExecutor;
	}

	public List<SpaceSubjectVO> listAccessibleSubjects() throws AbstractIntegratedException, SQLException {
		Map<String, SpaceSubjectVO> spaces = new LinkedHashMap<>();
		dbExecutor.query(SELECT + " JOIN T_ABI_SPACE_MEMBER M ON M.FSPACEID = S.FSPACEID WHERE M.FUSERID = ? ORDER BY S.FSPACEID, S.FID",
				new Object[] { userContext.getUserId() }, rs -> {
					while (rs.next()) {
						spaces.computeIfAbsent(rs.getString("FSPACEID"), id -> new SpaceSubjectVO()).getSubjects().add(toVO(rs));
					}
					return null;
				});
		return new ArrayList<>(spaces.values());
	}

	public List<SubjectVO> listSubjectsByIds(List<String> subjectIds) throws AbstractIntegratedException, SQLException {
		String marks = String.join(", ", Collections.nCopies(subjectIds.size(), "?"));
		return dbExecutor.query(SELECT + " WHERE S.FID IN (" + marks + ") ORDER BY S.FID", subjectIds.toArray(), rs -> {
			List<SubjectVO> subjects = new ArrayList<>();
			while (rs.next()) {
				subjects.add(toVO(rs));
			}
			return subjects;
		});
	}

	public void checkSubjectExist(String subjectId) throws AbstractIntegratedException, SQLException {
		if (getById(subjectId) == null) {
			throw new IllegalArgumentException("subject not found: " + subjectId);
		}
	}

	public SubjectPO getById(String subjectId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query(SELECT + " WHERE S.FID = ?", new Object[] { subjectId },
				rs -> rs.next() ? new SubjectPO(rs.getString("FID"), rs.getString("FSPACEID")) : null);
	}

	private static SubjectVO toVO(ResultSet rs) throws SQLException {
		SubjectVO subject = new SubjectVO();
		subject.setId(rs.getString("FID"));
		subject.setName(rs.getString("FNAME"));
		subject.setDescription(rs.getString("FDESCRIPTION"));
		if (rs.getTimestamp("FMODIFYTIME") != null) {
			subject.setModifyDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(rs.getTimestamp("FMODIFYTIME")));
		}
		return subject;
	}
}
