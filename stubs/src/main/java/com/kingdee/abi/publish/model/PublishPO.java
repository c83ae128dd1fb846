// Stand-in for the engine's publish row (T_ABI_PUBLISH); tagId names the publish's source, and an imported publish
// may overwrite one already there. The publish source (FSOURCE) is also read as the source enum; the publish is preset
// when the preset user owns it; a published bill may carry its data.
package com.kingdee.abi.publish.model;

import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;
import com.kingdee.abi.util.IntegratedHelper;

public class PublishPO {
	private String id;

	private String name;

	private int publishTargetType;

	private String path;

	private String source;

	private String creatorId;

	private String modifierId;

	private String ownerId;

	private String tagId;

	private String schemaId;

	private String spaceId;

	private boolean carryData;

	private boolean overwrite;

	private List<String> failedUserIds;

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

	public int getPublishTargetType() {
		return publishTargetType;
	}

	public void setPublishTargetType(int publishTargetType) {
		this.publishTargetType = publishTargetType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	@JSONField(serialize = false)
	public PublishSourceEnum getPublishSourceType() {
		return source == null ? null : PublishSourceEnum.valueOf(source);
	}

	public void setPublishSourceType(PublishSourceEnum publishSourceType) {
		this.source = publishSourceType == null ? null : publishSourceType.name();
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getModifierId() {
		return modifierId;
	}

	public void setModifierId(String modifierId) {
		this.modifierId = modifierId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public boolean isPreset() {
		return IntegratedHelper.getPresetUserId().equals(ownerId);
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

	public void setSchemaId(String schemaId) {
		this.schemaId = schemaId;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	public boolean isCarryData() {
		return carryData;
	}

	public void setCarryData(boolean carryData) {
		this.carryData = carryData;
	}

	public boolean isOverwrite() {
		return overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public void setFailedUserIds(List<String> failedUserIds) {
		this.failedUserIds = failedUserIds;
	}
}
