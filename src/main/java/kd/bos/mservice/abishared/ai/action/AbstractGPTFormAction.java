/*
 * Defines the contract for a form AI skill action: a subclass builds the reply in invoke, and may
 * override check to return an early Response that stops invoke from running.
 */
package kd.bos.mservice.abishared.ai.action;

import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;

/**
 * 表单AI技能的动作：运行时先调用check，返回null时再调用invoke
 */
public abstract class AbstractGPTFormAction {

	/**
	 * Must not return null for a normal run; the Response status tells the runtime whether to call
	 * again.
	 */
	protected abstract Response invoke(Request request) throws GPTFlowException;

	/**
	 * 默认不做检查
	 */
	protected Response check(Request request) throws GPTFlowException {
		// A non-null result here replaces the invoke result for this call.
		return null;
	}
}
