/*
 * Stores scheduled jobs in T_ABI_SCHEDULE and runs them when triggered. createJob builds
 * parameters through JobParamFactory and saves them as JSON. runJob reads the row back, creates a
 * fresh executor for the stored type, injects context, database, transactions and this engine,
 * then runs it empty, skips it for lack of a license, or executes it. The result map always holds
 * "state", plus "licenseCode", "error" or "notifyUserIds" as the case needs.
 */
package kd.bos.mservice.abishared.common.schedule;

import com.alibaba.fastjson.JSON;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.strategy.license.LicenseCheckResult;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.schedule.model.AbstractJobParam;
import com.kingdee.abi.schedule.model.ExecuteStateEnum;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;
import kd.bos.mservice.abishared.common.schedule.executer.AbstractScheduleExecutor;
import kd.bos.mservice.abishared.common.schedule.executer.ScheduleExecuterFactory;
import kd.bos.mservice.abishared.common.schedule.model.SchedulePO;

/**
 * 模块的调度引擎：按作业参数建立作业、删除作业，调度器触发作业时用登记的执行器运行它
 */
public class ScheduleEngine implements IScheduleEngine {
	/**
	 * The shared DBExecutorImpl instance, so all SQL goes to the "qing" route.
	 */
	private final IDBExecutor dbExecutor = DBExecutorImpl.getInstance();

	public String createJob(Map<String, Object> params) throws AbstractIntegratedException, SQLException {
		// An unknown job type throws here, before any row is inserted.
		AbstractJobParam jobParam = JobParamFactory.createJobParam(params);
		// FJOBTYPE stores the method name, and runJob passes it to ScheduleExecuterFactory, so
		// executors must be registered under that name.
		dbExecutor.execute("INSERT INTO T_ABI_SCHEDULE (FID, FJOBTYPE, FSOURCEID, FSOURCENAME, FPARAMS) VALUES (?, ?, ?, ?, ?)",
				new Object[] { jobParam.getPkId(), jobParam.getMethodName(), jobParam.getSourceId(), jobParam.getSourceName(),
						JSON.toJSONString(jobParam.getScheduleParams()) });
		return jobParam.getPkId();
	}

	@Override
	public void deleteJob(String pkId) throws AbstractIntegratedException, SQLException {
		// An unknown id deletes no row and raises no error.
		dbExecutor.execute("DELETE FROM T_ABI_SCHEDULE WHERE FID = ?", new Object[] { pkId });
	}

	/**
	 * 调度器触发作业：调度次数不足时空跑；否则先检查许可，无许可不执行；执行失败由执行器归类。未成功时带上要通知的用户
	 */
	public Map<String, Object> runJob(String pkId, boolean runEmpty) throws ReflectiveOperationException, AbstractException, SQLException {
		String[] job = dbExecutor.query("SELECT FJOBTYPE, FSOURCEID, FPARAMS FROM T_ABI_SCHEDULE WHERE FID = ?", new Object[] { pkId },
				rs -> rs.next() ? new String[] { rs.getString(1), rs.getString(2), rs.getString(3) } : null);
		if (job == null) {
			throw new IllegalArgumentException("no job: " + pkId);
		}
		// A new executor for every run, so executor fields are not shared between runs.
		AbstractScheduleExecutor executer = ScheduleExecuterFactory.newExecuter(job[0]);
		// The user context comes from the current request, not from the stored job.
		executer.setUserContext(new IntegratedUserContext());
		executer.setDBExecutor(dbExecutor);
		executer.setTx(TransactionManagementImpl.getInstance());
		executer.setScheduleEngine(this);
		SchedulePO schedulePO = new SchedulePO();
		schedulePO.setPkId(pkId);
		schedulePO.setSourceID(job[1]);
		// The stored JSON is parsed back into the context map handed to the executor.
		Map<String, Object> context = JSON.parseObject(job[2]);
		Map<String, Object> result = new LinkedHashMap<>();
		ExecuteStateEnum state;
		// Empty runs skip the license check and always report RUN_EMPTY.
		if (runEmpty) {
			executer.executeRunEmpty(schedulePO, context);
			state = ExecuteStateEnum.RUN_EMPTY;
		} else {
			// The license is checked for the job's source id and the current user.
			LicenseCheckResult licenseCheckResult = executer.checkLicense(job[1], RequestContext.get().getCurrUserId());
			if (!licenseCheckResult.isHasLicense()) {
				state = ExecuteStateEnum.NO_LICENSE;
				result.put("licenseCode", licenseCheckResult.getCode());
			} else {
				try {
					state = executer.execute(schedulePO, context);
				} catch (Exception e) {
					state = executer.handleException(e);
					result.put("error", e.getMessage());
				}
			}
		}
		result.put("state", state);
		// Example: NO_LICENSE or EXCEPTION adds the users to notify; SUCCESS and RUN_EMPTY do not.
		if (state != ExecuteStateEnum.SUCCESS && state != ExecuteStateEnum.RUN_EMPTY) {
			result.put("notifyUserIds", executer.getNotifyUserIds(schedulePO, context));
		}
		return result;
	}
}
