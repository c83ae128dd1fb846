// Stand-in for the engine's e-mail push configuration (a row of T_ABI_PUB_EMAIL_CONF).
package com.kingdee.abi.publish.target.email.model;

import com.kingdee.abi.publish.model.PublishSourceEnum;

public class EmailConfig {
	private String id;

	private String name;

	private String nameRule;

	private int serialNum;

	private String senderId;

	private String receivers;

	private String content;

	private String warningRuleName;

	private PublishSourceEnum publishSourceType;

	private String spaceId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameRule() {
		return nameRule;
	}

	public void setNameRule(String nameRule) {
		this.nameRule = nameRule;
	}

	public int getSerialNum() {
		return serialNum;
	}

	public void setSerialNum(int serialNum) {
		this.serialNum = serialNum;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getReceivers() {
		return receivers;
	}

	public void setReceivers(String receivers) {
		this.receivers = receivers;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getWarningRuleName() {
		return warningRuleName;
	}

	public void setWarningRuleName(String warningRuleName) {
		this.warningRuleName = warningRuleName;
	}

	public PublishSourceEnum getPublishSourceType() {
		return publishSourceType;
	}

	public void setPublishSourceType(PublishSourceEnum publishSourceType) {
		this.publishSourceType = publishSourceType;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}
}
