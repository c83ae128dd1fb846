// Stand-in for the engine's base of a publish type's manage domain: the request's context, transaction and DB executor.
// It saves, updates, overwrites and deletes a publish's T_ABI_PUBLISH row, hands each to the target domain registered
// for the publish's type and calls the type's hooks (duplicate check, op-log entries, the publish as listed; a type
// without them checks and logs nothing); the viewers of listed publishes come from T_ABI_PERMPUBLISH.
package com.kingdee.abi.publish.domain;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.common.strategy.publish.IPublishStrategy;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.oplog.model.OpLogActionType;
import com.kingdee.abi.publish.dao.PublishInfoDao;
import com.kingdee.abi.publish.exception.PublishException;
import com.kingdee.abi.publish.exception.PublishNotFoundException;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.model.PublishVO;
import com.kingdee.abi.publish.target.AbstractPublishTargetDomain;
import com.kingdee.abi.publish.target.PublishTargetDomainFactory;
import com.kingdee.abi.publish.util.PublishUtil;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.util.IntegratedHelper;

public abstract class AbstractPublishManageDomain extends AbstractDomain {
	protected UserContext userContext;

	protected ITransactionManagement tx;

	protected IDBExecutor dbExecutor;

	protected IScheduleEngine scheduleEngine;

	private PublishInfoDao publishInfoDao;

	protected AbstractPublishManageDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, IScheduleEngine scheduleEngine) {
		this.userContext = userContext;
		this.tx = tx;
		this.dbExecutor = dbExecutor;
		this.scheduleEngine = scheduleEngine;
	}

	protected PublishInfoDao getPublishInfoDao() {
		if (publishInfoDao == null) {
			publishInfoDao = new PublishInfoDao(dbExecutor);
		}
		return publishInfoDao;
	}

	protected void verifyPublishInfoWhenUpdate(PublishPO publishPO, String bizTag) throws PublishException, AbstractIntegratedException, SQLException {
	}

	public void addPublishOpLog(OpLogActionType opLogActionType, List<String> params) {
	}

	public void addPublishOpLogWithPath(OpLogActionType opLogActionType, List<String> params, String opLogParam) {
	}

	/**
	 * The publish as listed to the client; this base lists its record's id, name and path.
	 */
	public PublishVO getPublishVO(String fid) throws AbstractIntegratedException, SQLException {
		PublishPO po = getPublishInfoDao().getPublishInfoByInfoId(fid);
		PublishVO vo = new PublishVO();
		vo.setId(po.getId());
		vo.setName(po.getName());
		vo.setPath(po.getPath());
		return vo;
	}

	/**
	 * A publish is owned by the current user (an admin may publish for the preset user) and kept in the owner's space
	 * unless one is given. With overwrite, a publish of the same name at the same place is overwritten.
	 */
	public String savePublish(String tag, PublishPO po, boolean overwrite) throws AbstractException, SQLException {
		String userId = userContext.getUserId();
		if (!(po.isPreset() && IntegratedHelper.isCurrentUserInQingAdminRole())) {
			po.setOwnerId(userId);
		}
		if (po.getSpaceId() == null) {
			po.setSpaceId(po.getOwnerId());
		}
		String existingId = overwrite ? getPublishInfoDao().loadPublishId(po.getPublishTargetType(), po.getName(), po.getPath(), po.getSpaceId()) : null;
		if (existingId != null) {
			po.setId(existingId);
			getPublishInfoDao().updatePublishInfo(po, userId);
			getTargetDomain(po).overwritePublish(tag, AbstractPublishTargetDomain.UPDATE_ALL, po, Collections.emptyList());
			addPublishOpLogWithPath(OpLogActionType.EDIT, Arrays.asList(po.getName()), "SINGLE_PARAM");
			return existingId;
		}
		verifyPublishInfoWhenUpdate(po, tag);
		po.setId(PublishUtil.getPublishId(dbExecutor.genUUID()));
		po.setCreatorId(userId);
		getPublishInfoDao().savePublishInfo(po);
		getTargetDomain(po).savePublish(tag, po.getPublishSourceType(), po, Collections.emptyList());
		addPublishOpLog(OpLogActionType.NEW, Arrays.asList(loadFullPathName(po), po.getName()));
		return po.getId();
	}

	/**
	 * Renames and/or moves a publish; the op-log entry tells which.
	 */
	public void updatePublish(String tag, PublishPO po) throws AbstractException, SQLException {
		PublishPO old = loadPublish(po.getId());
		po.setPublishTargetType(old.getPublishTargetType());
		po.setPublishSourceType(old.getPublishSourceType());
		po.setSpaceId(old.getSpaceId());
		po.setOwnerId(old.getOwnerId());
		verifyPublishInfoWhenUpdate(po, tag);
		String oldPathName = loadFullPathName(old);
		getPublishInfoDao().updatePublishInfo(po, userContext.getUserId());
		getTargetDomain(po).updatePublish(AbstractPublishTargetDomain.UPDATE_ALL, po);
		boolean renamed = !old.getName().equals(po.getName());
		if (old.getPath().equals(po.getPath())) {
			addPublishOpLog(OpLogActionType.EDIT, Arrays.asList(oldPathName, old.getName(), po.getName()));
		} else if (renamed) {
			addPublishOpLogWithPath(OpLogActionType.EDIT, Arrays.asList(old.getName(), po.getName(), oldPathName, loadFullPathName(po)),
					"PUBLISH_MOVE_RENAME_PARAM");
		} else {
			addPublishOpLogWithPath(OpLogActionType.EDIT, Arrays.asList(po.getName(), oldPathName, loadFullPathName(po)), "PUBLISH_MOVE_PARAM");
		}
	}

	public void deletePublish(String publishId) throws AbstractException, SQLException {
		PublishPO po = loadPublish(publishId);
		String pathName = loadFullPathName(po);
		getTargetDomain(po).deletePublish(po);
		getPublishInfoDao().deletePublishInfo(publishId);
		addPublishOpLog(OpLogActionType.DELETE, Arrays.asList(pathName, po.getName()));
	}

	/**
	 * The viewers of each publish; permission-label viewers are left out when the publish strategy keeps only the old
	 * user and role permissions.
	 */
	public void setPublishPermissionInfo(List<PublishVO> publishVOs, boolean isPreset) throws PublishException, AbstractIntegratedException, SQLException {
		IPublishStrategy publishStrategy = CustomStrategyRegistrar.getStrategy(IPublishStrategy.class);
		String sql = "SELECT FVIEWERID FROM T_ABI_PERMPUBLISH WHERE FPUBLISHID=?"
				+ (publishStrategy != null && publishStrategy.isOnlyKeepOldPubPerm() ? " AND FTYPE<>'4'" : "") + " ORDER BY FVIEWERID";
		for (PublishVO publishVO : publishVOs) {
			publishVO.setViewerIds(dbExecutor.query(sql, new Object[] { publishVO.getId() }, rs -> {
				List<String> viewerIds = new ArrayList<>();
				while (rs.next()) {
					viewerIds.add(rs.getString("FVIEWERID"));
				}
				return viewerIds;
			}));
		}
	}

	private PublishPO loadPublish(String publishId) throws PublishException, AbstractIntegratedException, SQLException {
		PublishPO po = getPublishInfoDao().getPublishInfoByInfoId(publishId);
		if (po == null) {
			throw new PublishNotFoundException(publishId);
		}
		return po;
	}

	private AbstractPublishTargetDomain getTargetDomain(PublishPO po) {
		try {
			return PublishTargetDomainFactory.getPublishTargetDomain(po.getPublishTargetType(), userContext, tx, dbExecutor, scheduleEngine);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private String loadFullPathName(PublishPO po) throws AbstractException, SQLException {
		if (this instanceof IRefPublishDomain) {
			return ((IRefPublishDomain) this).loadFullPath(po.getPath(), po.getId()).get(IRefPublishDomain.REF_PUBLISH_FULL_PATH_KEY);
		}
		return po.getPath();
	}
}
