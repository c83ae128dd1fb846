// Stand-in for the engine's kinds of subject resources, by code.
package com.kingdee.abi.resource.model;

public enum ResourceType {
	SOURCE_TABLE("source"), DATA_ANALYSIS("analysis");

	private final String code;

	ResourceType(String code) {
		this.code = code;
	}

	public static ResourceType fromCode(String code) {
		for (ResourceType type : values()) {
			if (type.code.equals(code)) {
				return type;
			}
		}
		return null;
	}
}
