// Stand-in for the engine's subject resource record: its subject, name, kind code and model (JSON).
package com.kingdee.abi.resource.model;

public class ResourcePO {
	private final String id;

	private final String subjectId;

	private final String name;

	private final String type;

	private final String content;

	public ResourcePO(String id, String subjectId, String name, String type, String content) {
		this.id = id;
		this.subjectId = subjectId;
		this.name = name;
		this.type = type;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}
