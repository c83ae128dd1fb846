// Stand-in for the engine's e-mail push configuration DAO: configurations are rows of T_ABI_PUB_EMAIL_CONF.
package com.kingdee.abi.publish.target.email.dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.model.PublishSourceEnum;
import com.kingdee.abi.publish.target.email.model.EmailConfig;
import com.kingdee.abi.publish.util.PublishUtil;
import com.kingdee.abi.util.SqlUtil;

public class EmailConfigDao {
	private final IDBExecutor dbExecutor;

	public EmailConfigDao(UserContext userContext, IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public EmailConfig getEmailConfigById(String configId) throws AbstractIntegratedException, SQLException {
		List<EmailConfig> configs = getEmailConfigByIds(Collections.singletonList(configId));
		return configs.isEmpty() ? null : configs.get(0);
	}

	public List<EmailConfig> getEmailConfigByIds(List<String> configIds) throws AbstractIntegratedException, SQLException {
		return loadEmailConfigs(SqlUtil.appendInCondition("FID IN ", configIds.size()), configIds.toArray());
	}

	/**
	 * The configurations whose names hold the search text, of the sources the filter type keeps, by name.
	 */
	public List<EmailConfig> loadEmailConfigs(String searchText, String filterType) throws AbstractIntegratedException, SQLException {
		return loadEmailConfigs("FNAME LIKE ?" + PublishUtil.generateFilterTypeConditionSql(filterType, "FSOURCETYPE"),
				new Object[] { PublishUtil.toLikeValue(searchText) });
	}

	private List<EmailConfig> loadEmailConfigs(String condition, Object[] params) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FID, FNAME, FNAMERULE, FSERIALNUM, FSENDERID, FRECEIVERS, FCONTENT, FWARNINGRULENAME, FSOURCETYPE, FSPACEID"
				+ " FROM T_ABI_PUB_EMAIL_CONF WHERE " + condition + " ORDER BY FNAME", params, rs -> {
					List<EmailConfig> configs = new ArrayList<>();
					while (rs.next()) {
						EmailConfig config = new EmailConfig();
						config.setId(rs.getString("FID"));
						config.setName(rs.getString("FNAME"));
						config.setNameRule(rs.getString("FNAMERULE"));
						config.setSerialNum(rs.getInt("FSERIALNUM"));
						config.setSenderId(rs.getString("FSENDERID"));
						config.setReceivers(rs.getString("FRECEIVERS"));
						config.setContent(rs.getString("FCONTENT"));
						config.setWarningRuleName(rs.getString("FWARNINGRULENAME"));
						config.setPublishSourceType(PublishSourceEnum.valueOf(rs.getString("FSOURCETYPE")));
						config.setSpaceId(rs.getString("FSPACEID"));
						configs.add(config);
					}
					return configs;
				});
	}
}
