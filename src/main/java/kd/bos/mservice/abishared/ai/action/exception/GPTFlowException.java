/*
 * Builds the exception that AI action flows throw, always with a numeric error code. Constructors
 * given no code fall back to FLOW_ERROR, and the Throwable constructor copies the cause's own code
 * when the cause is an engine exception.
 */
package kd.bos.mservice.abishared.ai.action.exception;

import com.kingdee.abi.common.exception.AbstractException;

/**
 * AI技能动作流程中的异常
 */
public class GPTFlowException extends AbstractException {

	// 未指定错误码时的流程错误码
	private static final int FLOW_ERROR = 5200000;

	public GPTFlowException(int errorCode) {
		// Only the error code is given, so the message is left null.
		super((String) null, errorCode);
	}

	public GPTFlowException(String message, int errorCode) {
		super(message, errorCode);
	}

	public GPTFlowException(String message) {
		super(message, FLOW_ERROR);
	}

	/**
	 * 引擎异常保留其错误码
	 */
	public GPTFlowException(Throwable cause) {
		// Example: a cause that is an AbstractException with code 1003 yields code 1003, and an
		// IOException yields FLOW_ERROR.
		super(cause.getMessage(), cause instanceof AbstractException ? ((AbstractException) cause).getErrorCode() : FLOW_ERROR);
		// Needed because the super constructor takes only a message and a code, so the cause would
		// otherwise be lost from the stack trace.
		initCause(cause);
	}
}
