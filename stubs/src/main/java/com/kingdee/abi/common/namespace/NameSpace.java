// Stand-in for the engine's resource name spaces: persisted by name, stored in tables by code.
package com.kingdee.abi.common.namespace;

public enum NameSpace {
	system("0"), user("1");

	private final String code;

	NameSpace(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public String toPersistance() {
		return name();
	}

	public static NameSpace getNameSpace(String code) {
		for (NameSpace nameSpace : values()) {
			if (nameSpace.code.equals(code)) {
				return nameSpace;
			}
		}
		throw new IllegalArgumentException("unknown name space code " + code);
	}
}
