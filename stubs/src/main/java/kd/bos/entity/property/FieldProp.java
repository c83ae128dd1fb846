// Stand-in for the platform's field property: a column of the entity's table (its key), with a display name and the
// platform's field type (text, integer, decimal, date, boolean).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class FieldProp implements ISimpleProperty {
	private final String name;

	private final LocaleString displayName;

	private final String fieldType;

	private final boolean primaryKey;

	public FieldProp(String name, LocaleString displayName, String fieldType, boolean primaryKey) {
		this.name = name;
		this.displayName = displayName;
		this.fieldType = fieldType;
		this.primaryKey = primaryKey;
	}

	@Override
	public String getName() {
		return name;
	}

	public LocaleString getDisplayName() {
		return displayName;
	}

	public String getFieldType() {
		return fieldType;
	}

	@Override
	public boolean isPrimaryKey() {
		return primaryKey;
	}
}
