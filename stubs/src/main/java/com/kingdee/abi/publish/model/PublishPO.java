// Stand-in for the engine's publish row (T_ABI_PUBLISH); tagId names the publish's source, and an imported publish
// may overwrite one already there.
package com.kingdee.abi.publish.model;

import java.util.List;

public class PublishPO {
	private String id;

	private String name;

	private int type;

	private String path;

	private String source;

	private String creatorId;

	private String tagId;

	private String schemaId;

	private String spaceId;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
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

	public boolean isOverwrite() {
		return overwrite;
	}

	public void setFailedUserIds(List<String> failedUserIds) {
		this.failedUserIds = failedUserIds;
	}
}
