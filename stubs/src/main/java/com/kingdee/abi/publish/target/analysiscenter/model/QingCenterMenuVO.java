// Stand-in for the engine's publish of the analysis centre as shown at run time: its schema, source, publisher and
// time (epoch milliseconds), and whether it is preset.
package com.kingdee.abi.publish.target.analysiscenter.model;

public class QingCenterMenuVO extends AbstractQingCenterVO {
	private String schemaId;

	private String source;

	private String userId;

	private long publishTime;

	private boolean preset;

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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public boolean isPreset() {
		return preset;
	}

	public void setPreset(boolean preset) {
		this.preset = preset;
	}
}
