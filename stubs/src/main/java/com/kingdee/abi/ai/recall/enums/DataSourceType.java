// Stand-in for the engine's AI data-source kinds: the module's own subjects, and the data centre's catalogue; a
// request's name is read without regard to case, and none means ABI.
package com.kingdee.abi.ai.recall.enums;

public enum DataSourceType {
	ABI, DC;

	public static DataSourceType fromString(String name) {
		return name == null || name.isEmpty() ? ABI : valueOf(name.toUpperCase());
	}
}
