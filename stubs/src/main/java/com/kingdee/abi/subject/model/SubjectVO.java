// Stand-in for the engine's subject view: id, name, description and last change ("yyyy-MM-dd HH:mm:ss").
package com.kingdee.abi.subject.model;

public class SubjectVO {
	private String id;

	private String name;

	private String description;

	private String modifyDate;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
}
