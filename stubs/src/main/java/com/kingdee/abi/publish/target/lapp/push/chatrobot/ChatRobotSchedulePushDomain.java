// Stand-in for the engine's chat-robot timed pushes: lists and counts the push configurations of T_ABI_PUSH_CONFIG_INFO
// by robot (cloud hub, WeChat Work, DingTalk). The configurations keep no source type here, so a filter type narrows
// nothing.
package com.kingdee.abi.publish.target.lapp.push.chatrobot;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.model.PushTargetType;
import com.kingdee.abi.publish.target.lapp.dao.LappDao;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.util.pagination.PaginationUtil;

public class ChatRobotSchedulePushDomain {
	private final LappDao lappDao;

	public ChatRobotSchedulePushDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, IScheduleEngine scheduleEngine) {
		this.lappDao = new LappDao(dbExecutor);
	}

	public Map<String, Object> loadLappPushConfigInfos(PushTargetType pushTargetType, String searchText, String filterType, Integer targetPage,
			Integer pageSize) throws AbstractIntegratedException, SQLException {
		return PaginationUtil.toPage(lappDao.loadPushConfigs(pushTargetType, searchText), targetPage, pageSize);
	}

	/**
	 * The number of configurations of each robot, under the path types of the publish selection ("vx" WeChat Work,
	 * "dd" DingTalk, "other" the cloud hub).
	 */
	public Map<String, Integer> getLappPushConfigCount(String searchText, String filterType) throws AbstractIntegratedException, SQLException {
		Map<String, Integer> counts = new HashMap<>();
		counts.put("vx", lappDao.loadPushConfigs(PushTargetType.WXQYH_ROBOT, searchText).size());
		counts.put("dd", lappDao.loadPushConfigs(PushTargetType.DINGDING_ROBOT, searchText).size());
		counts.put("other", lappDao.loadPushConfigs(PushTargetType.YZJ_ROBOT, searchText).size());
		return counts;
	}
}
