// Stand-in for the platform's analysis field of an entity: key, display name, field type and primary-key flag.
package kd.bos.entity.qing;

public class Field {
	private final String key;

	private final String name;

	private final String fieldType;

	private final boolean primaryKey;

	public Field(String key, String name, String fieldType, boolean primaryKey) {
		this.key = key;
		this.name = name;
		this.fieldType = fieldType;
		this.primaryKey = primaryKey;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getFieldType() {
		return fieldType;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}
}
