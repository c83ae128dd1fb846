// Stand-in for the engine's extraction context of a timed push: an e-mail push (T_ABI_PUB_EMAIL_CONF) or a light-app
// push (T_ABI_PUSH_CONFIG_INFO) configuration.
package com.kingdee.abi.preparedata.handler.timingpush;

import java.sql.SQLException;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.preparedata.exception.PrepareDataException;
import com.kingdee.abi.preparedata.preparedatacontext.AbstractPrepareDataContext;
import com.kingdee.abi.preparedata.task.FromType;

public class TimingPushPrepareDataContext extends AbstractPrepareDataContext {
	private String configId;

	public String getConfigId() {
		return configId;
	}

	public void setConfigId(String configId) {
		this.configId = configId;
	}

	/**
	 * The configuration's table, by the kind of push.
	 */
	public String getConfigTable() {
		return getFromType() == FromType.timingPushEmail ? "T_ABI_PUB_EMAIL_CONF" : "T_ABI_PUSH_CONFIG_INFO";
	}

	@Override
	public void checkSource() throws AbstractException, SQLException {
		if (!getDBExecutor().query("SELECT 1 FROM " + getConfigTable() + " WHERE FID = ?", new Object[] { configId }, rs -> rs.next())) {
			throw new PrepareDataException("push configuration not found: " + configId);
		}
	}
}
