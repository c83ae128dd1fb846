// Stand-in for the engine's DAO of the workbenches' references, T_ABI_WORKBENCH_REF: by uid in the model, the type
// and the publish referred to, and the key its handler keeps the reference's schema under.
package com.kingdee.abi.workbench.dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.workbench.model.ReferenceMap;

public class WorkbenchReferenceDao {
	private final IDBExecutor dbExecutor;

	public WorkbenchReferenceDao(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public List<ReferenceMap> getRefList(String workbenchId) throws AbstractIntegratedException, SQLException {
		return loadRefs("FWORKBENCHID=?", new Object[] { workbenchId });
	}

	public ReferenceMap getRefMap(String workbenchId, String uid) throws AbstractIntegratedException, SQLException {
		List<ReferenceMap> refs = loadRefs("FWORKBENCHID=? AND FUID=?", new Object[] { workbenchId, uid });
		return refs.isEmpty() ? null : refs.get(0);
	}

	private List<ReferenceMap> loadRefs(String condition, Object[] params) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FUID, FREFTYPE, FREFTOID, FREFKEY FROM T_ABI_WORKBENCH_REF WHERE " + condition + " ORDER BY FUID", params, rs -> {
			List<ReferenceMap> refs = new ArrayList<>();
			while (rs.next()) {
				ReferenceMap ref = new ReferenceMap();
				ref.setUid(rs.getString("FUID"));
				ref.setRefType(rs.getString("FREFTYPE"));
				ref.setRefToId(rs.getString("FREFTOID"));
				ref.setRefKey(rs.getString("FREFKEY"));
				refs.add(ref);
			}
			return refs;
		});
	}

	public void saveRef(String workbenchId, ReferenceMap ref) throws AbstractIntegratedException, SQLException {
		deleteRef(workbenchId, ref.getUid());
		dbExecutor.execute("INSERT INTO T_ABI_WORKBENCH_REF (FWORKBENCHID, FUID, FREFTYPE, FREFTOID, FREFKEY) VALUES (?, ?, ?, ?, ?)",
				new Object[] { workbenchId, ref.getUid(), ref.getRefType(), ref.getRefToId(), ref.getRefKey() });
	}

	public void deleteRef(String workbenchId, String uid) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("DELETE FROM T_ABI_WORKBENCH_REF WHERE FWORKBENCHID=? AND FUID=?", new Object[] { workbenchId, uid });
	}
}
