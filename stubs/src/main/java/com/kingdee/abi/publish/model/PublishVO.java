// Stand-in for the engine's publish as listed to the client: the record, its names, times, place and viewers.
package com.kingdee.abi.publish.model;

import java.util.List;

public class PublishVO {
	private String id;

	private int publishTargetType;

	private String name;

	private String tagId;

	private String schemaId;

	private boolean carryData;

	private boolean preset;

	private long createTime;

	private String createFormatTime;

	private long updateTime;

	private String updateFormatTime;

	private String schemaUpdateFormatTime;

	private String creatorId;

	private String creatorName;

	private String modifierId;

	private String modifierName;

	private String userId;

	private String ownerName;

	private String spaceId;

	private String spaceName;

	private String spaceType;

	private String publishSourceType;

	private String publishSourceName;

	private String publishSourceGroupName;

	private String path;

	private String pathText;

	private List<String> viewerIds;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getPublishTargetType() {
		return publishTargetType;
	}

	public void setPublishTargetType(int publishTargetType) {
		this.publishTargetType = publishTargetType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getSchemaId() {
		return schemaId;
	}

	public boolean isCarryData() {
		return carryData;
	}

	public void setCarryData(boolean carryData) {
		this.carryData = carryData;
	}

	public boolean isPreset() {
		return preset;
	}

	public void setPreset(boolean preset) {
		this.preset = preset;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getCreateFormatTime() {
		return createFormatTime;
	}

	public void setCreateFormatTime(String createFormatTime) {
		this.createFormatTime = createFormatTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getUpdateFormatTime() {
		return updateFormatTime;
	}

	public void setUpdateFormatTime(String updateFormatTime) {
		this.updateFormatTime = updateFormatTime;
	}

	public String getSchemaUpdateFormatTime() {
		return schemaUpdateFormatTime;
	}

	public void setSchemaUpdateFormatTime(String schemaUpdateFormatTime) {
		this.schemaUpdateFormatTime = schemaUpdateFormatTime;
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

	public String getModifierId() {
		return modifierId;
	}

	public void setModifierId(String modifierId) {
		this.modifierId = modifierId;
	}

	public String getModifierName() {
		return modifierName;
	}

	public void setModifierName(String modifierName) {
		this.modifierName = modifierName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	public String getSpaceName() {
		return spaceName;
	}

	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}

	public String getSpaceType() {
		return spaceType;
	}

	public void setSpaceType(String spaceType) {
		this.spaceType = spaceType;
	}

	public String getPublishSourceType() {
		return publishSourceType;
	}

	public void setPublishSourceType(String publishSourceType) {
		this.publishSourceType = publishSourceType;
	}

	public String getPublishSourceName() {
		return publishSourceName;
	}

	public void setPublishSourceName(String publishSourceName) {
		this.publishSourceName = publishSourceName;
	}

	public String getPublishSourceGroupName() {
		return publishSourceGroupName;
	}

	public void setPublishSourceGroupName(String publishSourceGroupName) {
		this.publishSourceGroupName = publishSourceGroupName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPathText() {
		return pathText;
	}

	public void setPathText(String pathText) {
		this.pathText = pathText;
	}

	public List<String> getViewerIds() {
		return viewerIds;
	}

	public void setViewerIds(List<String> viewerIds) {
		this.viewerIds = viewerIds;
	}
}
