// Stand-in for the engine's schedule engine interface: the module's services hand it on, and executors delete their
// job through it.
package com.kingdee.abi.schedule;

import java.sql.SQLException;

import com.kingdee.abi.common.exception.AbstractIntegratedException;

public interface IScheduleEngine {
	void deleteJob(String pkId) throws AbstractIntegratedException, SQLException;
}
