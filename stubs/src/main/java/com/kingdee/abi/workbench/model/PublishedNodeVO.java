// Stand-in for the engine's published entry of the workbench's directory: the publish, its schema, source and reference
// type, who published it and when.
package com.kingdee.abi.workbench.model;

public class PublishedNodeVO extends AbstractMenuNode {
	private String name;

	private String schemaId;

	private String source;

	private RefTypeEnum refType;

	private boolean preset;

	private String publishTime;

	private String publishUser;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchemaId() {
		return schemaId;
	}

	public void setSchemaId(String schemaId) {
		this.schemaId = schemaId;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public RefTypeEnum getRefType() {
		return refType;
	}

	public void setRefType(RefTypeEnum refType) {
		this.refType = refType;
	}

	public boolean isPreset() {
		return preset;
	}

	public void setPreset(boolean preset) {
		this.preset = preset;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getPublishUser() {
		return publishUser;
	}

	public void setPublishUser(String publishUser) {
		this.publishUser = publishUser;
	}
}
