// Stand-in for the engine's subject resources (source tables, analysis tables): the rows of T_ABI_SUBJECT_RESOURCE.
package com.kingdee.abi.resource.domain;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.resource.model.ResourcePO;
import com.kingdee.abi.resource.model.ResourceVO;

public class ResourceDomain {
	private final IDBExecutor dbExecutor;

	public ResourceDomain(UserContext userContext, IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public void setTx(ITransactionManagement tx) {
	}

	public List<ResourceVO> listBySubjectId(String subjectId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FID, FNAME, FTYPE FROM T_ABI_SUBJECT_RESOURCE WHERE FSUBJECTID = ? ORDER BY FNAME",
				new Object[] { subjectId }, rs -> {
					List<ResourceVO> resources = new ArrayList<>();
					while (rs.next()) {
						resources.add(new ResourceVO(rs.getString("FID"), rs.getString("FNAME"), rs.getString("FTYPE")));
					}
					return resources;
				});
	}

	public ResourcePO getById(String id) throws AbstractIntegratedException, SQLException {
		ResourcePO resource = dbExecutor.query("SELECT FID, FSUBJECTID, FNAME, FTYPE, FCONTENT FROM T_ABI_SUBJECT_RESOURCE WHERE FID = ?",
				new Object[] { id }, rs -> rs.next() ? new ResourcePO(rs.getString("FID"), rs.getString("FSUBJECTID"),
						rs.getString("FNAME"), rs.getString("FTYPE"), rs.getString("FCONTENT")) : null);
		if (resource == null) {
			throw new IllegalArgumentException("resource not found: " + id);
		}
		return resource;
	}
}
