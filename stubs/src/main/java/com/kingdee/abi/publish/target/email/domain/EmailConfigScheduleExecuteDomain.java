// Stand-in for the engine's domain of an e-mail timed push, on the module's database: the configuration, the mail
// subject, the publish of one run and the send log.
package com.kingdee.abi.publish.target.email.domain;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.target.email.dao.EmailConfigDao;
import com.kingdee.abi.publish.target.email.model.EmailConfig;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.util.StringUtils;

public class EmailConfigScheduleExecuteDomain {
	private final UserContext userContext;

	private final IDBExecutor dbExecutor;

	public EmailConfigScheduleExecuteDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, IScheduleEngine scheduleEngine) {
		this.userContext = userContext;
		this.dbExecutor = dbExecutor;
	}

	public EmailConfig getEmailConfigById(String configId) throws AbstractIntegratedException, SQLException {
		return new EmailConfigDao(userContext, dbExecutor).getEmailConfigById(configId);
	}

	/**
	 * The configuration's name followed by the date formatted by the name rule, if there is one.
	 */
	public String getSubjectName(String nameRule, String configId, int serialNum) throws AbstractIntegratedException, SQLException {
		String name = dbExecutor.query("SELECT FNAME FROM T_ABI_PUB_EMAIL_CONF WHERE FID = ?", new Object[] { configId }, rs -> rs.next() ? rs.getString(1) : "");
		return StringUtils.isEmpty(nameRule) ? name : name + new SimpleDateFormat(nameRule).format(new Date());
	}

	public void savePublishInfo(String publishId, EmailConfig emailConfig, String tag, String subjectName) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("INSERT INTO T_ABI_PUBLISH (FID, FNAME, FTAGID, FSCHEMAID, FTYPE, FSOURCE, FCREATORID, FSPACEID, FCREATETIME)"
				+ " VALUES (?, ?, ?, ?, '6', ?, ?, ?, CURRENT_TIMESTAMP)", new Object[] { publishId, subjectName, tag, emailConfig.getId(),
						emailConfig.getPublishSourceType().name(), userContext.getUserId(), emailConfig.getSpaceId() });
	}

	public void deletePublishInfo(String publishId) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("DELETE FROM T_ABI_PUBLISH WHERE FID = ?", new Object[] { publishId });
	}

	public String insertSendEmailsLog(String configId, String publishId, String subjectName, int status, String spaceId, boolean isTest)
			throws AbstractIntegratedException, SQLException {
		String id = dbExecutor.genUUID();
		dbExecutor.execute("INSERT INTO T_ABI_PUB_EMAIL_SEND_LOG (FID, FCONFIGID, FPUBLISHID, FSUBJECT, FSTATUS, FSPACEID, FISTEST, FSENDTIME)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", new Object[] { id, configId, publishId, subjectName, status, spaceId, isTest });
		return id;
	}
}
