/*
 * Holds one chat exchange, with its ids, biz tag, user input, creator and typed content, and
 * rebuilds it from JSON through a shared parser.
 */
package kd.bos.mservice.abi.aiassistant.model;

import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.StringUtils;

import kd.bos.mservice.abi.aiassistant.model.content.AbstractContent;

public class ChatRecord {

	/**
	 * The shared parser sends the content field to AbstractContent.JsonDecoder, since the abstract
	 * type cannot be instantiated directly. The static block registers the decoder once at class
	 * load, before decodeFromJson can run.
	 */
	private static final JsonUtil.CustomJsonParser PARSER = new JsonUtil.CustomJsonParser();
	static {
		PARSER.addCustomDecoder(AbstractContent.class, new AbstractContent.JsonDecoder());
	}

	/**
	 * An empty id marks a record not yet stored, and ChatRecordDomain uses that to choose insert
	 * over update.
	 */
	private String id;
	private String sessionId;
	private String dialogId;
	private String bizTag;
	private String input;
	/**
	 * Compared with the current user's id before ChatRecordDomain returns or updates the record.
	 */
	private String creatorId;
	private AbstractContent content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getDialogId() {
		return dialogId;
	}

	public void setDialogId(String dialogId) {
		this.dialogId = dialogId;
	}

	public String getBizTag() {
		return bizTag;
	}

	public void setBizTag(String bizTag) {
		this.bizTag = bizTag;
	}

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public AbstractContent getContent() {
		return content;
	}

	public void setContent(AbstractContent content) {
		this.content = content;
	}

	/**
	 * Null or empty JSON gives null instead of an error, so callers must check the result.
	 */
	public static ChatRecord decodeFromJson(String json) {
		if (StringUtils.isEmpty(json)) {
			return null;
		}
		return (ChatRecord) JsonUtil.decodeFromString(PARSER, json, ChatRecord.class);
	}
}
