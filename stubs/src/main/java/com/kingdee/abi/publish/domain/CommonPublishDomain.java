// Stand-in for the engine's domain of every publish type: a publish's record (and the check that it exists), its
// runtime information and the operations (scenes) its viewer is not granted, each with the value of the operations
// refused (0: none): in editing nothing is refused, nor to the creator of the publish viewed (the dashboard publish
// that holds the item, when given), nor the scenes that the permission labels it is shared with (T_ABI_PERMPUBLISH type
// 4) open to the user or his roles; the others are refused the value kept for the publish and scene in
// T_ABI_PUBLISH_NOAUTH_OPER (0 when none is kept).
package com.kingdee.abi.publish.domain;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
import com.kingdee.abi.publish.exception.PublishSourcePublishNotExistException;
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

	public Map<String, Integer> loadPublishOperList(String publishId, String dsbPublishId, boolean runtime, boolean isTimedPush)
			throws AbstractIntegratedException, SQLException, PublishSourcePublishNotExistException {
		String viewedId = dsbPublishId != null ? dsbPublishId : publishId;
		PublishPO po = loadPublishInfo(viewedId);
		if (po == null) {
			throw new PublishSourcePublishNotExistException(viewedId);
		}
		List<String> labelIds = dbExecutor.query("SELECT FVIEWERID FROM T_ABI_PERMPUBLISH WHERE FPUBLISHID=? AND FTYPE='4'", new Object[] { viewedId }, rs -> {
			List<String> ids = new ArrayList<>();
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
			return ids;
		});
		PubPermissionLabelDao labelDao = new PubPermissionLabelDao(dbExecutor);
		Map<String, Integer> values = new LinkedHashMap<>();
		for (SceneType sceneType : SceneType.values()) {
			boolean open = !runtime || userContext.getUserId().equals(po.getCreatorId());
			for (int i = 0; !open && i < labelIds.size(); i++) {
				open = labelDao.checkPermission(sceneType, userContext.getUserId(), IntegratedHelper.getUserRoleIds(), labelIds.get(i));
			}
			values.put(sceneType.name(), open ? 0 : dbExecutor.query("SELECT FVALUE FROM T_ABI_PUBLISH_NOAUTH_OPER WHERE FPUBLISHID = ? AND FOPERTYPE = ?",
					new Object[] { viewedId, sceneType.name() }, rs -> rs.next() ? rs.getInt(1) : 0));
		}
		return values;
	}
}
