/*
 * Carries one dialog turn into an action. It holds the page, session, dialog, skill and user input
 * identifiers, plus string params produced by earlier actions.
 */
package kd.bos.mservice.abishared.ai.action.model;

import java.util.Map;

/**
 * AI技能运行时传给动作的一次对话请求：页面、会话、对话、用户输入，以及前面动作的结果参数
 */
public class Request {

	/**
	 * The only field with a setter here.
	 */
	private String pageId;
	private String rootPageId;
	private String sessionId;
	/**
	 * Used by the flow handlers and the chain to scope their session keys to one dialog.
	 */
	private String dialogId;
	private String skillId;
	private String input;
	/**
	 * May be null; getParam then returns null instead of throwing.
	 */
	private Map<String, String> params;

	public String getParam(String name) {
		return params == null ? null : params.get(name);
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getRootPageId() {
		return rootPageId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getDialogId() {
		return dialogId;
	}

	public String getSkillId() {
		return skillId;
	}

	public String getInput() {
		return input;
	}
}
