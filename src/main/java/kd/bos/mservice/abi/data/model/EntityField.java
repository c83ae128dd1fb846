/*
 * Immutable pair of a field's full name and display name; both are fixed at construction and may
 * be null.
 */
package kd.bos.mservice.abi.data.model;

/**
 * 实体的字段：全名（实体.字段）和显示名称
 */
public class EntityField {

	private final String fullFieldName;
	private final String displayName;

	public EntityField(String fullFieldName, String displayName) {
		this.fullFieldName = fullFieldName;
		this.displayName = displayName;
	}

	public String getFullFieldName() {
		return fullFieldName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
