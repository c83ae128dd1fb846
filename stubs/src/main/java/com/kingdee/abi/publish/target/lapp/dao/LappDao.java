// Stand-in for the engine's light-app DAO: timed push configurations, push thumbnail settings, push schemas, push
// records and the third-party app configuration, on the module's database.
package com.kingdee.abi.publish.target.lapp.dao;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.core.model.analysis.common.OutsideReference;
import com.kingdee.abi.publish.lapp.model.LappSchedulePushConfigModel;
import com.kingdee.abi.publish.lapp.model.ThirdPartyConfig;
import com.kingdee.abi.publish.model.PushTargetType;
import com.kingdee.abi.publish.target.lapp.exception.ExecuteSqlException;
import com.kingdee.abi.publish.target.lapp.model.PushRecord;
import com.kingdee.abi.publish.target.lapp.model.PushThumbnailInfoModel;
import com.kingdee.abi.publish.util.PublishUtil;
import com.kingdee.abi.util.SqlUtil;

public class LappDao {
	private final IDBExecutor dbExecutor;

	public LappDao(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public LappSchedulePushConfigModel loadConfigInfoByFid(String configId) throws AbstractIntegratedException, SQLException {
		List<LappSchedulePushConfigModel> configs = loadPushConfigByIds(Collections.singletonList(configId));
		return configs.isEmpty() ? null : configs.get(0);
	}

	public List<LappSchedulePushConfigModel> loadPushConfigByIds(List<String> configIds) throws AbstractIntegratedException, SQLException {
		return loadPushConfigs(SqlUtil.appendInCondition("FID IN ", configIds.size()), configIds.toArray());
	}

	/**
	 * The configurations of a push channel whose names hold the search text, by name.
	 */
	public List<LappSchedulePushConfigModel> loadPushConfigs(PushTargetType pushTargetType, String searchText) throws AbstractIntegratedException, SQLException {
		return loadPushConfigs("FPUSHTARGETTYPE = ? AND FNAME LIKE ?", new Object[] { pushTargetType.toPersistance(), PublishUtil.toLikeValue(searchText) });
	}

	private List<LappSchedulePushConfigModel> loadPushConfigs(String condition, Object[] params) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FID, FNAME, FNAMERULE, FSPACEID, FWARNINGRULENAME, FTHUMBNAILPATH FROM T_ABI_PUSH_CONFIG_INFO WHERE "
				+ condition + " ORDER BY FNAME", params, rs -> {
					List<LappSchedulePushConfigModel> configs = new ArrayList<>();
					while (rs.next()) {
						LappSchedulePushConfigModel model = new LappSchedulePushConfigModel();
						model.setId(rs.getString("FID"));
						model.setName(rs.getString("FNAME"));
						model.setNameRule(rs.getString("FNAMERULE"));
						model.setSpaceId(rs.getString("FSPACEID"));
						model.setWarningRuleName(rs.getString("FWARNINGRULENAME"));
						model.setThumbnailPath(rs.getString("FTHUMBNAILPATH"));
						configs.add(model);
					}
					return configs;
				});
	}

	public PushThumbnailInfoModel loadThumbnailInfo(String configId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FID, FAPELEFT, FAPETOP, FAPEWIDTH, FAPEHEIGHT, FSCOLEFT, FSCOTOP FROM T_ABI_PUSH_THUMBNAIL WHERE FCONFIGID = ?",
				new Object[] { configId }, rs -> {
					if (!rs.next()) {
						return null;
					}
					PushThumbnailInfoModel model = new PushThumbnailInfoModel();
					model.setId(rs.getString("FID"));
					model.setApeLeft(rs.getInt("FAPELEFT"));
					model.setApeTop(rs.getInt("FAPETOP"));
					model.setApeWidth(rs.getInt("FAPEWIDTH"));
					model.setApeHeight(rs.getInt("FAPEHEIGHT"));
					model.setScoLeft(rs.getInt("FSCOLEFT"));
					model.setScoTop(rs.getInt("FSCOTOP"));
					return model;
				});
	}

	public byte[] getSchemaContent(String id) throws AbstractIntegratedException, SQLException {
		String content = dbExecutor.query("SELECT FCONTENT FROM T_ABI_PUSH_SCHEMA WHERE FID = ?", new Object[] { id }, rs -> rs.next() ? rs.getString(1) : null);
		return content == null ? null : content.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * References of a push schema to outside objects; none are kept here.
	 */
	public List<OutsideReference> loadSchemaRef(String id) {
		return new ArrayList<>();
	}

	public String savePushRecord(PushRecord pushRecord, String userId) throws AbstractIntegratedException, ExecuteSqlException, SQLException {
		String id = dbExecutor.genUUID();
		int count = dbExecutor.execute("INSERT INTO T_ABI_PUSH_RECORD (FID, FCONFIGID, FNAME, FTRIGGERTYPE, FCREATORID, FCREATETIME) VALUES (?, ?, ?, ?, ?, CURRENT_TIMESTAMP)",
				new Object[] { id, pushRecord.getConfigId(), pushRecord.getName(), pushRecord.getTriggerType().name(), userId });
		if (count != 1) {
			throw new ExecuteSqlException("push record not saved");
		}
		return id;
	}

	public ThirdPartyConfig getThirdPartyConfig() throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FAPPUSERTYPE, FAPPIMAGEFILE FROM T_ABI_LAPP_THIRDPARTY", null, rs -> {
			if (!rs.next()) {
				return null;
			}
			ThirdPartyConfig config = new ThirdPartyConfig();
			config.setAppUserType(ThirdPartyConfig.AppUserType.valueOf(rs.getString(1)));
			config.setAppImageFile(rs.getString(2));
			return config;
		});
	}
}
