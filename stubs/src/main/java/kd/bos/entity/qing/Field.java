// Stand-in for the platform's analysis field of an entity: key, display name, field type (the number of a
// QingFieldType), primary-key flag, and custom information by name.
package kd.bos.entity.qing;

import java.util.HashMap;
import java.util.Map;

public class Field {
	private final String key;

	private final String name;

	private final int fieldType;

	private final boolean primaryKey;

	private final Map<String, Object> customInfo = new HashMap<>();

	public Field(String key, String name, int fieldType, boolean primaryKey) {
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

	public int getFieldType() {
		return fieldType;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public Object getCustomInfo(String name) {
		return customInfo.get(name);
	}

	public void setCustomInfo(String name, Object value) {
		customInfo.put(name, value);
	}
}
