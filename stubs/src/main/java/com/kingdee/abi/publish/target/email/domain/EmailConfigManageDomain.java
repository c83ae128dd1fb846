// Stand-in for the engine's e-mail push configuration management: lists and counts the configurations of
// T_ABI_PUB_EMAIL_CONF for the publish selection, and checks that one exists.
package com.kingdee.abi.publish.target.email.domain;

import java.sql.SQLException;
import java.util.Map;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.exception.PublishException;
import com.kingdee.abi.publish.target.email.dao.EmailConfigDao;
import com.kingdee.abi.publish.target.email.model.EmailConfig;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.util.pagination.PaginationUtil;

public class EmailConfigManageDomain {
	private final EmailConfigDao emailConfigDao;

	public EmailConfigManageDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, IScheduleEngine scheduleEngine) {
		this.emailConfigDao = new EmailConfigDao(userContext, dbExecutor);
	}

	public Map<String, Object> loadEmailConfigInfos(String searchText, String filterType, Integer targetPage, Integer pageSize)
			throws AbstractIntegratedException, SQLException {
		return PaginationUtil.toPage(emailConfigDao.loadEmailConfigs(searchText, filterType), targetPage, pageSize);
	}

	public EmailConfig checkEmailConfigsExist(String configId) throws AbstractIntegratedException, SQLException, PublishException {
		EmailConfig config = emailConfigDao.getEmailConfigById(configId);
		if (config == null) {
			throw new PublishException("email config not found: " + configId, 2001);
		}
		return config;
	}

	public int getEmailPushConfigCount(String searchText, String filterType) throws AbstractIntegratedException, SQLException {
		return emailConfigDao.loadEmailConfigs(searchText, filterType).size();
	}
}
