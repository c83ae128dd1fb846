// Stand-in for the engine's suggested question of a subject: its text and order value.
package com.kingdee.abi.ai.config.model.vo;

public class SuggestVO {
	private final String content;

	private final Integer order;

	public SuggestVO(String content, Integer order) {
		this.content = content;
		this.order = order;
	}

	public String getContent() {
		return content;
	}

	public Integer getOrder() {
		return order;
	}
}
