/*
 * Defines one step of a FlowHandlerChain, with an optional prompt before the real work. The
 * "prepared" flag lives in the session under a key per handler class and dialog, so the chain can
 * show the prompt in one call and handle the user's answer in the next.
 */
package kd.bos.mservice.abishared.ai.action.handler;

import com.kingdee.abi.common.session.SessionUtil;

import java.util.concurrent.TimeUnit;

import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;

/**
 * 处理链中的一步：先准备（给用户的提示），再处理
 */
public abstract class AbstractFlowHandler {

	public abstract Response handle(Request request) throws GPTFlowException;

	/**
	 * 处理前给用户的提示，默认没有提示
	 */
	public Response prepare(Request request) throws GPTFlowException {
		return null;
	}

	/**
	 * 标记本对话中该步已准备，下一次调用直接处理
	 */
	public void setPrepared(Request request) {
		// The flag expires after 30 minutes; after that, isPrepared is false again and the chain
		// shows the prompt once more.
		SessionUtil.set(getPreparedKey(request), "true", 30, TimeUnit.MINUTES);
	}

	boolean isPrepared(Request request) {
		// A missing, expired or any other value counts as not prepared.
		return "true".equals(SessionUtil.get(getPreparedKey(request)));
	}

	void clearPrepared(Request request) {
		// Removing the flag lets the same handler prompt again if a later run in this dialog
		// reaches it.
		SessionUtil.remove(getPreparedKey(request));
	}

	private String getPreparedKey(Request request) {
		// Keyed by the concrete class, so two instances of one handler class in the same dialog
		// share one flag.
		return "abi.ai.action.prepared." + getClass().getName() + "." + request.getDialogId();
	}
}
