// Stand-in for the engine's card publish as the card selector lists it: the publish, its group's name (path text),
// its creator and creation time; preset when the preset user owns it.
package com.kingdee.abi.publish.target.card.model;

public class CardVO {
	private String id;

	private String name;

	private String schemaId;

	private String publishSourceType;

	private int publishTargetType;

	private String imagePath;

	private boolean preset;

	private String creatorId;

	private String creatorName;

	private String createFormatTime;

	private String pathText;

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

	public String getSchemaId() {
		return schemaId;
	}

	public void setSchemaId(String schemaId) {
		this.schemaId = schemaId;
	}

	public String getPublishSourceType() {
		return publishSourceType;
	}

	public void setPublishSourceType(String publishSourceType) {
		this.publishSourceType = publishSourceType;
	}

	public int getPublishTargetType() {
		return publishTargetType;
	}

	public void setPublishTargetType(int publishTargetType) {
		this.publishTargetType = publishTargetType;
	}

	public String getImagePath() {
		return imagePath;
	}

	public boolean isPreset() {
		return preset;
	}

	public void setPreset(boolean preset) {
		this.preset = preset;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getCreateFormatTime() {
		return createFormatTime;
	}

	public void setCreateFormatTime(String createFormatTime) {
		this.createFormatTime = createFormatTime;
	}

	public String getPathText() {
		return pathText;
	}

	public void setPathText(String pathText) {
		this.pathText = pathText;
	}
}
