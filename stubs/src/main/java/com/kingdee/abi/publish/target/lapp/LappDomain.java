// Stand-in for the engine's light-app publish domain, on the module's database: push record retention, the
// light-app configurations of the enabled app types, publishes by id, publish viewers, the third-party app
// configuration and the check that a timed push configuration exists.
package com.kingdee.abi.publish.target.lapp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.exception.IntegratedRuntimeException;
import com.kingdee.abi.publish.dao.PublishInfoDao;
import com.kingdee.abi.publish.dao.PublishPermissionDao;
import com.kingdee.abi.publish.exception.PublishException;
import com.kingdee.abi.publish.lapp.model.LappSchedulePushConfigModel;
import com.kingdee.abi.publish.lapp.model.LappUserContext.AppType;
import com.kingdee.abi.publish.lapp.model.PublishLappConfig;
import com.kingdee.abi.publish.lapp.model.ThirdPartyConfig;
import com.kingdee.abi.publish.model.PermissionInfo;
import com.kingdee.abi.publish.model.PermissionTypeEnum;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.model.PushRecordConfig;
import com.kingdee.abi.publish.target.lapp.dao.LappDao;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.util.IntegratedHelper;

public class LappDomain {
	private final IDBExecutor dbExecutor;

	public LappDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, IScheduleEngine scheduleEngine) {
		this.dbExecutor = dbExecutor;
	}

	public PushRecordConfig loadPushRecordConfigInfo(String spaceId, int pushTargetType) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FMAXCOUNT FROM T_ABI_PUSH_RECORD_CONFIG WHERE FSPACEID = ? AND FPUSHTARGETTYPE = ?",
				new Object[] { spaceId, pushTargetType }, rs -> rs.next() ? new PushRecordConfig(rs.getInt(1)) : null);
	}

	/**
	 * Keeps the newest records of the push configuration, as many as the setting allows.
	 */
	public void deletePushRecordByConfigInfo(PushRecordConfig pushRecordConfig, String configId) throws AbstractIntegratedException, SQLException {
		List<String> ids = dbExecutor.query("SELECT FID FROM T_ABI_PUSH_RECORD WHERE FCONFIGID = ? ORDER BY FSEQ DESC", new Object[] { configId }, rs -> {
			List<String> recordIds = new ArrayList<>();
			while (rs.next()) {
				recordIds.add(rs.getString(1));
			}
			return recordIds;
		});
		for (int i = pushRecordConfig.getMaxCount(); i < ids.size(); i++) {
			dbExecutor.execute("DELETE FROM T_ABI_PUSH_RECORD WHERE FID = ?", new Object[] { ids.get(i) });
		}
	}

	/**
	 * The light-app configurations of the given app types, in their order.
	 */
	public List<PublishLappConfig> loadPublishLappConfigs(List<AppType> appTypes) {
		try {
			return dbExecutor.query("SELECT FID, FAPPTYPE, FORDERID FROM T_ABI_LAPP_CONFIG ORDER BY FORDERID", null, rs -> {
				List<PublishLappConfig> configs = new ArrayList<>();
				while (rs.next()) {
					AppType appType = AppType.valueOf(rs.getString("FAPPTYPE"));
					if (appTypes.contains(appType)) {
						PublishLappConfig config = new PublishLappConfig();
						config.setId(rs.getString("FID"));
						config.setAppType(appType);
						config.setOrderId(rs.getInt("FORDERID"));
						configs.add(config);
					}
				}
				return configs;
			});
		} catch (AbstractIntegratedException | SQLException e) {
			throw new IntegratedRuntimeException(e.getMessage());
		}
	}

	public LappSchedulePushConfigModel checkLappConfigExist(String configId) throws AbstractIntegratedException, SQLException, PublishException {
		LappSchedulePushConfigModel config = new LappDao(dbExecutor).loadConfigInfoByFid(configId);
		if (config == null) {
			throw new PublishException("light-app push config not found: " + configId, 2001);
		}
		return config;
	}

	public PublishPO checkSameSource(String publishId) throws AbstractIntegratedException, SQLException {
		return new PublishInfoDao(dbExecutor).getPublishInfoByInfoId(publishId);
	}

	/**
	 * The publishes of the given ids that exist.
	 */
	public List<PublishPO> loadPublishInfoByPublishIds(List<String> publishIds) throws AbstractIntegratedException, SQLException {
		return new PublishInfoDao(dbExecutor).getPublishInfoByInfoIds(publishIds);
	}

	public List<PermissionInfo> loadPublishPermissionInfo(String publishId) throws AbstractIntegratedException, SQLException {
		return new PublishPermissionDao(dbExecutor).loadPublishPermissionInfo(publishId);
	}

	public ThirdPartyConfig loadThirdPartyConfig() throws AbstractIntegratedException, SQLException {
		return new LappDao(dbExecutor).getThirdPartyConfig();
	}

	/**
	 * For each publish, the users who may see it: its user viewers and the users of its role viewers.
	 */
	public void collectPermissionUserInfos(Map<String, Set<String>> permissionUserMap, Set<String> allUserIds, Set<String> roleNames,
			List<String> publishIds) throws AbstractIntegratedException, SQLException {
		for (String publishId : publishIds) {
			Set<String> userIds = new HashSet<>();
			for (PermissionInfo info : loadPublishPermissionInfo(publishId)) {
				if (info.getType() == PermissionTypeEnum.user.getType()) {
					userIds.add(info.getViewerId());
				} else if (info.getType() == PermissionTypeEnum.role.getType()) {
					userIds.addAll(IntegratedHelper.getUserIdsByRoleId(info.getViewerId()));
					String roleName = IntegratedHelper.getRoleName(info.getViewerId());
					if (roleName != null) {
						roleNames.add(roleName);
					}
				}
			}
			permissionUserMap.put(publishId, userIds);
			allUserIds.addAll(userIds);
		}
	}
}
