// Stand-in for the engine's domain of every publish type: a publish's record (and the check that it exists) and its
// runtime information.
package com.kingdee.abi.publish.domain;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.dao.PublishInfoDao;
import com.kingdee.abi.publish.exception.PublishException;
import com.kingdee.abi.publish.exception.PublishNotFoundException;
import com.kingdee.abi.publish.model.PublishPO;

public class CommonPublishDomain {
	private final IDBExecutor dbExecutor;

	public CommonPublishDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public PublishPO loadPublishInfo(String publishId) throws AbstractIntegratedException, SQLException {
		return new PublishInfoDao(dbExecutor).getPublishInfoByInfoId(publishId);
	}

	public PublishPO checkPublishExist(String publishId) throws AbstractIntegratedException, SQLException, PublishNotFoundException {
		PublishPO po = loadPublishInfo(publishId);
		if (po == null) {
			throw new PublishNotFoundException(publishId);
		}
		return po;
	}

	public Map<String, String> getRuntimePublishInfo(String publishId, boolean flag)
			throws AbstractIntegratedException, SQLException, PublishException {
		PublishPO po = checkPublishExist(publishId);
		Map<String, String> info = new HashMap<>();
		info.put("publishName", po.getName());
		return info;
	}
}
