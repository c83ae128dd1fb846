// Stand-in for the engine's AI data-query settings: per subject the enabled flag and input placeholder
// (T_ABI_AI_QUERY_CONFIG), its suggested questions (T_ABI_AI_QUERY_SUGGEST), and the users and roles it is granted to
// (T_ABI_AI_QUERY_AUTH, target type "user" or "role").
package com.kingdee.abi.ai.config.domain;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.kingdee.abi.ai.config.model.vo.SubjectConfigVO;
import com.kingdee.abi.ai.config.model.vo.SuggestVO;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

public class AiDataQueryConfigDomain {
	private final IDBExecutor dbExecutor;

	private AiDataQueryConfigDomain(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public static AiDataQueryConfigDomain getInstance(IDBExecutor dbExecutor) {
		return new AiDataQueryConfigDomain(dbExecutor);
	}

	public List<SubjectConfigVO> findBySubjectIds(List<String> subjectIds) throws AbstractIntegratedException, SQLException {
		Map<String, SubjectConfigVO> configs = new LinkedHashMap<>();
		if (subjectIds.isEmpty()) {
			return new ArrayList<>();
		}
		String marks = String.join(", ", Collections.nCopies(subjectIds.size(), "?"));
		dbExecutor.query("SELECT FSUBJECTID, FENABLED, FPLACEHOLDER FROM T_ABI_AI_QUERY_CONFIG WHERE FSUBJECTID IN (" + marks + ")",
				subjectIds.toArray(), rs -> {
					while (rs.next()) {
						configs.put(rs.getString("FSUBJECTID"), new SubjectConfigVO(rs.getString("FSUBJECTID"),
								(Boolean) rs.getObject("FENABLED"), rs.getString("FPLACEHOLDER")));
					}
					return null;
				});
		dbExecutor.query("SELECT FSUBJECTID, FCONTENT, FORDER FROM T_ABI_AI_QUERY_SUGGEST WHERE FSUBJECTID IN (" + marks + ") ORDER BY FID",
				subjectIds.toArray(), rs -> {
					while (rs.next()) {
						SubjectConfigVO config = configs.get(rs.getString("FSUBJECTID"));
						if (config != null) {
							config.getSuggests().add(new SuggestVO(rs.getString("FCONTENT"), (Integer) rs.getObject("FORDER")));
						}
					}
					return null;
				});
		return new ArrayList<>(configs.values());
	}

	public List<String> findAuthorizedSubjectIds(String userId, Set<String> roleIds) throws AbstractIntegratedException, SQLException {
		List<Object> params = new ArrayList<>();
		params.add(userId);
		params.addAll(roleIds);
		String roleMarks = roleIds.isEmpty() ? "" : " OR FTARGETTYPE = 'role' AND FTARGETID IN (" + String.join(", ", Collections.nCopies(roleIds.size(), "?")) + ")";
		return dbExecutor.query("SELECT DISTINCT FSUBJECTID FROM T_ABI_AI_QUERY_AUTH WHERE FTARGETTYPE = 'user' AND FTARGETID = ?" + roleMarks,
				params.toArray(), rs -> {
					List<String> subjectIds = new ArrayList<>();
					while (rs.next()) {
						subjectIds.add(rs.getString("FSUBJECTID"));
					}
					return subjectIds;
				});
	}
}
