/*
 * Builds the exception for a failed scheduled job. Constructors without a code keep the cause's
 * own code when the cause is an AbstractException, and otherwise use SCHEDULE_EXECUTE_ERROR.
 */
package kd.bos.mservice.abishared.common.schedule.exception;

import com.kingdee.abi.common.exception.AbstractException;

/**
 * 调度作业执行失败，错误码未指定时取原因异常的错误码
 */
public class AbstractScheduleExecuteException extends AbstractException {
	private static final int SCHEDULE_EXECUTE_ERROR = 3006001;

	public AbstractScheduleExecuteException(Throwable cause) {
		// Example: a cause with code 1003 keeps 1003; a NullPointerException gets
		// SCHEDULE_EXECUTE_ERROR.
		this(cause instanceof AbstractException ? ((AbstractException) cause).getErrorCode() : SCHEDULE_EXECUTE_ERROR, cause);
	}

	public AbstractScheduleExecuteException(int errorCode, Throwable cause) {
		// The message is copied from the cause and may be null.
		this(cause.getMessage(), errorCode, cause);
	}

	public AbstractScheduleExecuteException(String message, int errorCode, Throwable cause) {
		super(message, errorCode);
		// Needed because the super constructor takes only a message and a code.
		initCause(cause);
	}
}
