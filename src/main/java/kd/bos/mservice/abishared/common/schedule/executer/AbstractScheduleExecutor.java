/*
 * Defines the base for scheduled job executors that ScheduleEngine drives. The engine injects the
 * user context, database executor, transaction manager and itself, then calls checkLicense, then
 * execute or executeRunEmpty, and handleException and getNotifyUserIds when a job does not
 * succeed. It also hands out single-use, time-limited timestamps for immediate-run requests
 * through a static set shared by all executors.
 */
package kd.bos.mservice.abishared.common.schedule.executer;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.strategy.license.LicenseCheckResult;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.schedule.IScheduleEngineable;
import com.kingdee.abi.schedule.model.ExecuteStateEnum;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.mservice.abishared.common.schedule.model.SchedulePO;

/**
 * 调度作业执行器的基类：调度器注入上下文后先检查许可，再执行作业，失败时归类异常并通知用户
 */
public abstract class AbstractScheduleExecutor implements IUserContextable, IDBAccessable, IScheduleEngineable {
	// 立即执行的时间戳自发出起的有效期
	private static final long DO_PUSH_TIMESTAMP_VALIDITY = 5 * 60 * 1000L;

	// 已发给客户端、尚未用过的立即执行时间戳
	private static final Set<String> DO_PUSH_TIMESTAMPS = ConcurrentHashMap.newKeySet();

	/**
	 * Set by ScheduleEngine.runJob before any other method runs; it is null until then.
	 */
	protected UserContext userContext;

	protected IDBExecutor dbExecutor;

	protected ITransactionManagement tx;

	protected IScheduleEngine scheduleEngine;

	@Override
	public void setUserContext(UserContext userContext) {
		this.userContext = userContext;
	}

	@Override
	public void setDBExecutor(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	@Override
	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

	@Override
	public void setScheduleEngine(IScheduleEngine scheduleEngine) {
		this.scheduleEngine = scheduleEngine;
	}

	public abstract ExecuteStateEnum execute(SchedulePO schedulePO, Map<String, Object> context)
			throws AbstractException, SQLException, ParseException;

	/**
	 * 调度次数不足时调度器以空跑代替执行，默认不做任何事
	 */
	public void executeRunEmpty(SchedulePO schedulePO, Map<String, Object> context) throws AbstractException, SQLException {
	}

	/**
	 * By default, every exception counts as EXCEPTION; subclasses can map some exceptions to other
	 * states.
	 */
	public ExecuteStateEnum handleException(Exception e) {
		return ExecuteStateEnum.EXCEPTION;
	}

	public abstract LicenseCheckResult checkLicense(String sourceId, long currUserId);

	/**
	 * 作业未成功时通知的用户，默认是作业所属的用户
	 */
	public List<String> getNotifyUserIds(SchedulePO schedulePO, Map<String, Object> context) {
		// Needs userContext to have been set, or this throws NullPointerException.
		return Collections.singletonList(userContext.getUserId());
	}

	protected void deleteJob(String pkId) throws AbstractIntegratedException, SQLException {
		scheduleEngine.deleteJob(pkId);
	}

	/**
	 * 立即执行前向服务端取的时间戳
	 */
	public String getServerTimeStampForDoPush() {
		// Milliseconds since the epoch, as a string; two calls in the same millisecond return the
		// same value, which the set holds only once.
		String timeStamp = String.valueOf(System.currentTimeMillis());
		DO_PUSH_TIMESTAMPS.add(timeStamp);
		return timeStamp;
	}

	/**
	 * 立即执行的请求须带本服务发出、未过期且未用过的时间戳，每个时间戳只能用一次
	 */
	public boolean checkDoPushRequest(String timeStamp) {
		// remove succeeds only for an issued, unused stamp, so a second use fails; the stamp is
		// consumed even when it then turns out to be expired.
		if (timeStamp == null || !DO_PUSH_TIMESTAMPS.remove(timeStamp)) {
			return false;
		}
		// Example: a stamp of 1000000 checked at 1300000 is exactly 300000 old and passes; checked
		// at 1300001, it fails.
		return System.currentTimeMillis() - Long.parseLong(timeStamp) <= DO_PUSH_TIMESTAMP_VALIDITY;
	}
}
