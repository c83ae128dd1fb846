// Stand-in for the engine's source tables: the model is the resource's JSON content {source, fields} (see
// ResourceDomain), the source decoded by its type; a space's creator is FCREATORID of T_ABI_COLLABORATION_SPACE.
package com.kingdee.abi.table.domain;

import java.sql.SQLException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.ModelDecoder;
import com.kingdee.abi.data.model.designtime.SourceTableBox;
import com.kingdee.abi.resource.domain.ResourceDomain;
import com.kingdee.abi.resource.model.ResourcePO;

public class SourceTableDomain {
	private final IDBExecutor dbExecutor;

	private final UserContext userContext;

	public SourceTableDomain(IDBExecutor dbExecutor, ITransactionManagement tx, UserContext userContext) {
		this.dbExecutor = dbExecutor;
		this.userContext = userContext;
	}

	public SourceTableBox loadSourceTableModel(String subjectId, String tableId) throws AbstractIntegratedException, SQLException {
		ResourcePO resource = new ResourceDomain(userContext, dbExecutor).getById(tableId);
		if (!subjectId.equals(resource.getSubjectId())) {
			throw new IllegalArgumentException("table " + tableId + " is not in subject " + subjectId);
		}
		JSONObject model = JSON.parseObject(resource.getContent());
		AbstractSource source = ModelDecoder.decode(model.getString("source"), AbstractSource.class);
		return new SourceTableBox(resource.getId(), resource.getName(), source, model.get("fields"));
	}

	public UserContext resolveSpaceCreatorUserContext(String spaceId) throws AbstractIntegratedException, SQLException {
		String creatorId = dbExecutor.query("SELECT FCREATORID FROM T_ABI_COLLABORATION_SPACE WHERE FID = ?", new Object[] { spaceId },
				rs -> rs.next() ? rs.getString("FCREATORID") : null);
		if (creatorId == null) {
			return userContext;
		}
		UserContext creatorContext = new UserContext();
		creatorContext.setUserId(creatorId);
		creatorContext.setAccountId(userContext.getAccountId());
		creatorContext.setTenantId(userContext.getTenantId());
		return creatorContext;
	}
}
