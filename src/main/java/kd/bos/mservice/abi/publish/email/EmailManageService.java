/*
 * Handles e-mail push requests. doPush checks the caller's timestamp through a lazily built
 * EmailPublishScheduleExecutor and, if the check passes, runs that executor for the given config
 * id. The two timestamp methods return either the raw server clock or the executor's push
 * timestamp. Each method catches exceptions and returns them as an output response instead of
 * throwing.
 */
package kd.bos.mservice.abi.publish.email;

import com.kingdee.abi.collaboration.access.CheckSpacePermit;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.publish.PublishServcieFactory;
import com.kingdee.abi.publish.target.email.AbstractEmailManageService;
import com.kingdee.abi.response.ResponseErrorWrap;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

import java.util.HashMap;
import java.util.Map;

import kd.bos.mservice.abi.schedule.executer.impl.EmailPublishScheduleExecutor;
import kd.bos.mservice.abishared.common.schedule.model.SchedulePO;

public class EmailManageService extends AbstractEmailManageService {

	/**
	 * Registers this class with the publish service factory under key 6.
	 */
	public static void regist() {
		PublishServcieFactory.registPublishServcie(6, EmailManageService.class);
	}

	private EmailPublishScheduleExecutor emailPublishScheduleExecuter;

	/**
	 * Built once per service instance from the inherited dbExecutor, userContext, tx and
	 * scheduleEngine. Those must already be set before the first call, and later changes to them
	 * are not picked up by the cached executor.
	 */
	private EmailPublishScheduleExecutor getEmailPublishScheduleExecuter() {
		if (emailPublishScheduleExecuter == null) {
			emailPublishScheduleExecuter = new EmailPublishScheduleExecutor();
			emailPublishScheduleExecuter.setDBExecutor(dbExecutor);
			emailPublishScheduleExecuter.setUserContext(userContext);
			emailPublishScheduleExecuter.setTx(tx);
			emailPublishScheduleExecuter.setScheduleEngine(scheduleEngine);
		}

		return emailPublishScheduleExecuter;
	}

	@Override
	@CheckSpacePermit(type = SpaceResourceEnum.EMAIL_PUSH, pattern = "configId")
	public byte[] doPush(Map<String, String> params) {
		String publishedRuntimeUrl = params.get("publishedRuntimeUrl");
		String timeStamp = params.get("timeStamp");
		String configId = params.get("configId");

		try {
			SchedulePO schedulePO = new SchedulePO();
			// The config id serves as both the source id and the primary key of the schedule
			// record passed to the executor.
			schedulePO.setSourceID(configId);

			schedulePO.setPkId(configId);

			Map<String, Object> map = new HashMap<>();
			map.put("publishedRuntimeUrl", publishedRuntimeUrl);
			map.put("timeStamp", timeStamp);

			// The same executor that issues getServerTimeStampForDoPush checks this timeStamp. If
			// it rejects the value, the request gets an error response and nothing is executed.
			boolean isAuthorizedRequest = getEmailPublishScheduleExecuter()
					.checkDoPushRequest(timeStamp);

			if (isAuthorizedRequest) {
				getEmailPublishScheduleExecuter().execute(schedulePO, map);
				ResponseSuccessWrap wrap = new ResponseSuccessWrap(true);

				interestInBehavior(wrap, 0L, null);

				return ResponseUtil.output(wrap);
			} else {
				return ResponseUtil
						.output(new ResponseErrorWrap(
								new Exception("unauthorized request!")));
			}

		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	@Override
	public byte[] getServerTimeStamp(Map<String, String> params) {
		try {
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(
					(System.currentTimeMillis() + ""));
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	@Override
	public byte[] getServerTimeStampForDoPush(Map<String, String> params) {
		try {
			String timeStamp = getEmailPublishScheduleExecuter()
					.getServerTimeStampForDoPush();
			return ResponseUtil
					.output(new ResponseSuccessWrap(timeStamp));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
}
