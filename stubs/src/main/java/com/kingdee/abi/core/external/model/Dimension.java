// Stand-in for a dimension of the engine's view: the full name (entity.field) of its field.
package com.kingdee.abi.core.external.model;

public class Dimension {
	private String fieldFullName;

	public String getFieldFullName() {
		return fieldFullName;
	}
}
