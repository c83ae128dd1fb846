// Stand-in for the engine's domain of every publish type: a publish's record (and the check that it exists), its
// runtime information and the operations (scenes) open to the current user on it: all to its creator, else those that
// the permission labels it is shared with (T_ABI_PERMPUBLISH type 4) open to the user or his roles.
package com.kingdee.abi.publish.domain;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.dao.PubPermissionLabelDao;
import com.kingdee.abi.publish.dao.PublishInfoDao;
import com.kingdee.abi.publish.exception.PublishException;
import com.kingdee.abi.publish.exception.PublishNotFoundException;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.model.SceneType;
import com.kingdee.abi.util.IntegratedHelper;

public class CommonPublishDomain {
	private final UserContext userContext;

	private final IDBExecutor dbExecutor;

	public CommonPublishDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor) {
		this.userContext = userContext;
		this.dbExecutor = dbExecutor;
	}

	public List<PublishPO> loadPublishInfos(List<String> publishIds) throws AbstractIntegratedException, SQLException {
		return new PublishInfoDao(dbExecutor).getPublishInfoByInfoIds(publishIds);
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

	/**
	 * The scenes open on the publish, only the given one when a scene is named; the two flags change nothing here.
	 */
	public List<String> loadPublishOperList(String publishId, String scene, boolean flag1, boolean flag2)
			throws AbstractIntegratedException, SQLException, PublishNotFoundException {
		PublishPO po = checkPublishExist(publishId);
		List<String> labelIds = dbExecutor.query("SELECT FVIEWERID FROM T_ABI_PERMPUBLISH WHERE FPUBLISHID=? AND FTYPE='4'", new Object[] { publishId }, rs -> {
			List<String> ids = new ArrayList<>();
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
			return ids;
		});
		PubPermissionLabelDao labelDao = new PubPermissionLabelDao(dbExecutor);
		List<String> operations = new ArrayList<>();
		for (SceneType sceneType : SceneType.values()) {
			if (scene != null && !scene.equals(sceneType.name())) {
				continue;
			}
			boolean open = userContext.getUserId().equals(po.getCreatorId());
			for (int i = 0; !open && i < labelIds.size(); i++) {
				open = labelDao.checkPermission(sceneType, userContext.getUserId(), IntegratedHelper.getUserRoleIds(), labelIds.get(i));
			}
			if (open) {
				operations.add(sceneType.name());
			}
		}
		return operations;
	}
}
