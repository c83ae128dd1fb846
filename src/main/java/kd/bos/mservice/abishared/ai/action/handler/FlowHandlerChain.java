/*
 * Runs a fixed sequence of handlers for one dialog, resuming across calls from a step index kept
 * in the session for 30 minutes. Each step first shows its prepare prompt, if any, and returns.
 * Otherwise it handles the request; a PROCESSING result moves on to the next step in the same
 * call, and any other result, or the last step's result, ends the chain and clears the index.
 */
package kd.bos.mservice.abishared.ai.action.handler;

import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.concurrent.TimeUnit;

import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;
import kd.bos.mservice.abishared.ai.action.model.StatusEnum;

/**
 * 意图的处理链。运行时对处理中的响应会再次调用，每次从本对话当前的一步继续：
 * 未准备的步骤先返回其提示；处理结果为处理中时转到下一步，最后一步或非处理中的结果结束处理链
 */
public class FlowHandlerChain {

	/**
	 * Must hold at least one handler; with none, handlers[0] throws.
	 */
	private final AbstractFlowHandler[] handlers;

	public FlowHandlerChain(AbstractFlowHandler[] handlers) {
		this.handlers = handlers;
	}

	public Response handle(Request request) throws GPTFlowException {
		String stepKey = "abi.ai.action.current.step." + request.getDialogId();
		String step = SessionUtil.get(stepKey);
		// No stored step means a fresh chain starting at 0; a non-numeric stored value makes
		// parseInt throw NumberFormatException.
		int index = StringUtils.isEmpty(step) ? 0 : Integer.parseInt(step);
		while (true) {
			AbstractFlowHandler handler = handlers[index];
			if (!handler.isPrepared(request)) {
				Response prepared = handler.prepare(request);
				// Marked before returning, so the next call skips prepare and goes straight to
				// handle. A null prompt leaves this step unprepared-free and falls through to
				// handle in the same call.
				handler.setPrepared(request);
				if (prepared != null) {
					// Saves where to resume. Example: with handlers [A, B], A returns PROCESSING
					// and B's prepare returns a prompt, so step "1" is stored and the next call
					// starts at B.
					SessionUtil.set(stepKey, String.valueOf(index), 30, TimeUnit.MINUTES);
					return prepared;
				}
			}
			Response response = handler.handle(request);
			handler.clearPrepared(request);
			// A PROCESSING result from a middle step is not returned; only the last step's result,
			// or the first non-PROCESSING one, reaches the caller.
			if (response.getStatus() != StatusEnum.PROCESSING || index == handlers.length - 1) {
				// Cleared so the next request in this dialog starts again from step 0.
				SessionUtil.remove(stepKey);
				return response;
			}
			index++;
		}
	}
}
