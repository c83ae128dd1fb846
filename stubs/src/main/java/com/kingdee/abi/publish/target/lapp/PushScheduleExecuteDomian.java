// Stand-in for the engine's domain of a light-app timed push, on the module's database: the push configuration, the
// publish of one run (with its data file), the analysis handed to the light app (T_ABI_LAPP_ANALYSIS) with its push
// record, and the errors of push records.
package com.kingdee.abi.publish.target.lapp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.exceptionlog.model.ExceptionLog;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.model.PersistentFileType;
import com.kingdee.abi.publish.lapp.model.LappSchedulePushConfigModel;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.target.lapp.dao.LappDao;
import com.kingdee.abi.publish.target.lapp.exception.ExecuteSqlException;
import com.kingdee.abi.publish.target.lapp.model.PushRecord;
import com.kingdee.abi.publish.target.lapp.model.PushTriggerTypeEnum;
import com.kingdee.abi.publish.util.PublishUtil;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.util.URLUtil;

public class PushScheduleExecuteDomian {
	private IDBExecutor dbExecutor;

	private UserContext userContext;

	public void setDBExecutor(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public void setUserContext(UserContext userContext) {
		this.userContext = userContext;
	}

	public void setTx(ITransactionManagement tx) {
	}

	public void setScheduleEngine(IScheduleEngine scheduleEngine) {
	}

	public LappSchedulePushConfigModel getPushConfigById(String configId) throws AbstractIntegratedException, SQLException {
		return new LappDao(dbExecutor).loadConfigInfoByFid(configId);
	}

	public int loadPushTargetTypeByConfigId(String configId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FPUSHTARGETTYPE FROM T_ABI_PUSH_CONFIG_INFO WHERE FID = ?", new Object[] { configId },
				rs -> rs.next() ? rs.getInt(1) : 0);
	}

	/**
	 * Publishes the data of one run: a light-app publish of the configuration, whose schema is kept under the
	 * configuration's id, with its context written to a data file that is added to the saved files.
	 */
	public PublishPO savePublish(String tag, String configId, Map<String, String> lappContext, List<IFile> savedQingFiles)
			throws AbstractIntegratedException, SQLException, IOException {
		LappSchedulePushConfigModel config = getPushConfigById(configId);
		PublishPO publishPO = new PublishPO();
		publishPO.setId(PublishUtil.getPublishId(UUID.randomUUID().toString()));
		publishPO.setName(config.getName());
		publishPO.setTagId(tag);
		publishPO.setSchemaId(configId);
		publishPO.setSpaceId(config.getSpaceId());
		dbExecutor.execute("INSERT INTO T_ABI_PUBLISH (FID, FNAME, FTAGID, FSCHEMAID, FTYPE, FPATH, FCREATORID, FSPACEID, FCREATETIME)"
				+ " VALUES (?, ?, ?, ?, '2', 'lightapp', ?, ?, CURRENT_TIMESTAMP)", new Object[] { publishPO.getId(), publishPO.getName(), tag, configId,
						userContext.getUserId(), publishPO.getSpaceId() });
		IFile dataFile = (IFile) FileFactory.newFileVisitor(PersistentFileType.PUBLISH_DATA, publishPO.getId() + ".json");
		dataFile.write(out -> out.write(JSON.toJSONString(lappContext).getBytes(StandardCharsets.UTF_8)), true);
		savedQingFiles.add(dataFile);
		return publishPO;
	}

	/**
	 * Hands the published analysis to the light app, with its entrance under the given URL prefix, and records the push.
	 */
	public String saveLappContent(String thumbnailFileName, String urlPrefix, LappSchedulePushConfigModel pushConfigModel, PublishPO publishPO,
			Map<String, String> shareContext, Map<String, String> lappContext, boolean immediatelyPush)
			throws AbstractIntegratedException, ExecuteSqlException, SQLException {
		String analysisId = dbExecutor.genUUID();
		String url = URLUtil.appendParamToUrl(urlPrefix + "/abi/lappEntrance.do", "publishId", publishPO.getId());
		url = URLUtil.appendParamToUrl(url, "accountId", lappContext.get("accountId"));
		dbExecutor.execute("INSERT INTO T_ABI_LAPP_ANALYSIS (FID, FNAME, FPUBLISHID, FTAGID, FTHUMBNAIL, FURL, FCONFIGID, FCREATORNAME) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { analysisId, pushConfigModel.getName(), publishPO.getId(), publishPO.getTagId(), thumbnailFileName, url, pushConfigModel.getId(),
						shareContext.get("userName") });
		PushRecord pushRecord = new PushRecord();
		pushRecord.setConfigId(pushConfigModel.getId());
		pushRecord.setName(pushConfigModel.getName());
		pushRecord.setTriggerType(immediatelyPush ? PushTriggerTypeEnum.MANUALLY : PushTriggerTypeEnum.SCHEDULED);
		new LappDao(dbExecutor).savePushRecord(pushRecord, userContext.getUserId());
		return analysisId;
	}

	public void deleteAnalysis(String configId, String analysisId) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("DELETE FROM T_ABI_LAPP_ANALYSIS WHERE FID = ?", new Object[] { analysisId });
	}

	public void saveErrorInfo(String recordId, ExceptionLog exceptionLog) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("UPDATE T_ABI_PUSH_RECORD SET FERRORCODE = ?, FERRORMSG = ? WHERE FID = ?",
				new Object[] { exceptionLog.getErrorCode(), exceptionLog.getErrorMessage(), recordId });
	}
}
