/*
 * Maps an exception from a scheduled run to an execution state, mostly by looking at the
 * exception's direct cause. Storage and size-limit causes are checked first, then warning-rule
 * mismatches, then one error code on the exception itself. Anything else, including a null cause,
 * stays EXCEPTION.
 */
package kd.bos.mservice.abi.schedule;

import com.kingdee.abi.datasource.exception.DataSourcePersistenceNoSpaceException;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceSizeLimitedException;
import com.kingdee.abi.filesystem.exception.QingFileStorageLimitException;
import com.kingdee.abi.publish.exception.PublishFileLimitException;
import com.kingdee.abi.publish.target.email.exception.EmailWarningRuleUnMatchedException;
import com.kingdee.abi.publish.target.lapp.exception.LappWarningRuleUnMatchedException;
import com.kingdee.abi.schedule.model.ExecuteStateEnum;

import kd.bos.mservice.abishared.common.schedule.exception.AbstractScheduleExecuteException;
import kd.bos.mservice.abishared.common.schedule.executer.AbstractScheduleExecutor;

public abstract class AbstractABIScheduleExecutor extends AbstractScheduleExecutor {
	
	@Override
	public ExecuteStateEnum handleException(Exception e) {
		ExecuteStateEnum state = ExecuteStateEnum.EXCEPTION;
		Throwable t = e.getCause();
		// The three size and space types are matched on the direct cause, but the file storage
		// limit is matched one level deeper, on the cause's own cause. If that deeper cause is
		// null, instanceof is simply false.
		if (t != null && (t instanceof DataSourcePersistenceSizeLimitedException || t instanceof DataSourcePersistenceNoSpaceException
				|| t instanceof PublishFileLimitException || t.getCause() instanceof QingFileStorageLimitException)) {
			state = ExecuteStateEnum.NOFILESTORAGE;
		} else if (t != null && (t instanceof EmailWarningRuleUnMatchedException || t instanceof LappWarningRuleUnMatchedException)) {
			state = ExecuteStateEnum.WARNINGRULE_UNMATCHED;
		} else if (e instanceof AbstractScheduleExecuteException && ((AbstractScheduleExecuteException)e).getErrorCode() == 4300114) {
			// 4300114: partial push failure
			state = ExecuteStateEnum.PUSH_PART_ERROR;
		}
		return state;
	}

}
