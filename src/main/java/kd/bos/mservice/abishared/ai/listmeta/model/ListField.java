/*
 * Describes one visible list column. The alias is the user-facing name used in prompts and filter
 * lookup, entity and field name form the id, and members are the optional values offered to the
 * model.
 */
package kd.bos.mservice.abishared.ai.listmeta.model;

import java.util.List;

/**
 * 列表字段：显示名称（别名）、所属实体、字段标识、类型（TEXT/NUMBER/DATE）、能否过滤、可选值（维度成员）
 */
public class ListField {

	/**
	 * ListFilterSetter looks fields up by this alias with equals, so it must match exactly.
	 */
	private final String alias;
	private final String entityName;
	/**
	 * The name put on ListFilter and compared with QFilter.getProperty when clearing filters.
	 */
	private final String fieldName;
	private final String type;
	private final boolean supportFilter;
	/**
	 * May be null or empty; getDimMemberPrompt then skips the field.
	 */
	private final List<String> members;

	public ListField(String alias, String entityName, String fieldName, String type, boolean supportFilter, List<String> members) {
		this.alias = alias;
		this.entityName = entityName;
		this.fieldName = fieldName;
		this.type = type;
		this.supportFilter = supportFilter;
		this.members = members;
	}

	public String getAlias() {
		return alias;
	}

	public String getEntityName() {
		return entityName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getType() {
		return type;
	}

	public boolean supportFilter() {
		return supportFilter;
	}

	public List<String> getMembers() {
		return members;
	}
}
