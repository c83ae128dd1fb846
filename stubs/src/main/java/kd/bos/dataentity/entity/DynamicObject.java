// Stand-in for the platform's data entity: property values by name, of a record of an entity (its type) where it has one.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
	private final DynamicObjectType type;

	private final Map<String, Object> values = new LinkedHashMap<>();

	public DynamicObject() {
		this(null);
	}

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public Object get(String name) {
		return values.get(name);
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : String.valueOf(value);
	}

	public int getInt(String name) {
		Object value = get(name);
		return value == null ? 0 : value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
	}

	public boolean getBoolean(String name) {
		Object value = get(name);
		return value instanceof Boolean ? (Boolean) value : "1".equals(String.valueOf(value)) || "true".equals(String.valueOf(value));
	}
}
