// Stand-in for the engine's light-app platform strategy interface, implemented by the module.
package com.kingdee.abi.publish.target.lapp.strategy;

import java.util.List;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.publish.lapp.model.LappUserContext;
import com.kingdee.abi.publish.lapp.model.PublishLappConfigVO;
import com.kingdee.abi.publish.target.lapp.push.chatrobot.dingding.DingDingRobotPushAppInfo;
import com.kingdee.abi.publish.target.lapp.push.chatrobot.wxqyh.WxqyhRobotPushAppInfo;
import com.kingdee.abi.publish.target.lapp.push.missioncloud.MissonCloudServiceAccount;
import com.kingdee.abi.schedule.IScheduleEngine;

public interface ILappStrategy {
	WxqyhRobotPushAppInfo getWxqyhAppInfo(IDBExecutor dbExecutor);

	DingDingRobotPushAppInfo getDingDingAppInfo(IDBExecutor dbExecutor);

	MissonCloudServiceAccount getMissonCloudServiceAccount();

	String getYzjEid();

	String addExtraParamsToUrl(String url);

	LappUserContext getLappUserContext(List<PublishLappConfigVO> publishLappConfigVOs, UserContext ctx, IDBExecutor executor,
			ITransactionManagement tx, IScheduleEngine scheduleEngine);
}
