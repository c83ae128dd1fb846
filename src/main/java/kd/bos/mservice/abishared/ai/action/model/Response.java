/*
 * Carries an action's reply, created only through the success, error and processing factories.
 * After creation it can be given a card URL, a display type, a changed status and named result
 * strings for later actions.
 */
package kd.bos.mservice.abishared.ai.action.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 动作的响应：状态、回复文本、卡片地址、展示方式，以及交给后续动作的结果参数
 */
public class Response {

	private StatusEnum status;
	private String message;
	private String cardUrl;
	/**
	 * Null means the reply is merged with the previous one, as DisplayType describes.
	 */
	private DisplayType displayType;
	/**
	 * Starts empty for every response. addResult with an existing name overwrites the earlier
	 * value.
	 */
	private final Map<String, String> results = new HashMap<>(4);

	/**
	 * Private, so every response starts with one of the three statuses.
	 */
	private Response(StatusEnum status, String message) {
		this.status = status;
		this.message = message;
	}

	public static Response success(String message) {
		return new Response(StatusEnum.SUCCESS, message);
	}

	public static Response error(String message) {
		return new Response(StatusEnum.ERROR, message);
	}

	/**
	 * 处理中：运行时展示回复后再次调用该动作
	 */
	public static Response processing(String message) {
		return new Response(StatusEnum.PROCESSING, message);
	}

	public void addResult(String name, String value) {
		results.put(name, value);
	}

	public void setCardUrl(String cardUrl) {
		this.cardUrl = cardUrl;
	}

	public StatusEnum getStatus() {
		return status;
	}

	/**
	 * Changing the status after creation also changes how FlowHandlerChain treats the response:
	 * only PROCESSING continues the chain.
	 */
	public void setStatus(StatusEnum status) {
		this.status = status;
	}

	public void setDisplayType(DisplayType displayType) {
		this.displayType = displayType;
	}
}
