/*
 * Records one entity of the listed document: its id and its parent id.
 */
package kd.bos.mservice.abishared.ai.listmeta.model;

/**
 * 列表单据的实体，分录实体有上级实体
 */
public class EntityInfo {

	private final String entityId;
	/**
	 * Copied from ListView.Entity.parentId as given.
	 */
	private final String parentId;

	public EntityInfo(String entityId, String parentId) {
		this.entityId = entityId;
		this.parentId = parentId;
	}

	public String getEntityId() {
		return entityId;
	}

	public String getParentId() {
		return parentId;
	}
}
