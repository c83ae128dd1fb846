// Stand-in for the engine's macro: a named SQL whose result is the macro's value.
package com.kingdee.abi.macro.model.vo;

public class Macro {
	private String name;

	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
