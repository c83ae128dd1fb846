// Stand-in for the engine's extraction context of a timed push: an e-mail push (T_ABI_PUB_EMAIL_CONF) or a light-app
// push (T_ABI_PUSH_CONFIG_INFO) configuration.
package com.kingdee.abi.preparedata.handler.timingpush;

import java.sql.SQLException;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.preparedata.exception.PrepareDataException;
import com.kingdee.abi.preparedata.preparedatacontext.AbstractPrepareDataContext;
import com.kingdee.abi.preparedata.task.FromType;
import com.kingdee.abi.schedule.IScheduleEngine;

public class TimingPushPrepareDataContext extends AbstractPrepareDataContext {
	private String configId;

	private IScheduleEngine scheduleEngine;

	public void setConfigId(String configId) {
		this.configId = configId;
	}

	public void setScheduleEngine(IScheduleEngine scheduleEngine) {
		this.scheduleEngine = scheduleEngine;
	}

	@Override
	public void checkSource() throws AbstractException, SQLException {
		String sql = getFromType() == FromType.timingPushEmail ? "SELECT 1 FROM T_ABI_PUB_EMAIL_CONF WHERE FID = ?"
				: "SELECT 1 FROM T_ABI_PUSH_CONFIG_INFO WHERE FID = ?";
		if (!getDBExecutor().query(sql, new Object[] { configId }, rs -> rs.next())) {
			throw new PrepareDataException("push configuration not found: " + configId);
		}
	}
}
