// Stand-in for the engine's keys of system settings (rows of T_ABI_CONFIG).
package com.kingdee.abi.config.model;

public enum ConfigKeyEnum {
	DATA_DETAIL_SHOW_ALL_FIELDS("DataDetail_ShowAllFields"), DATA_DETAIL_FIELD_ORDER("DataDetail_FieldOrder");

	private final String key;

	ConfigKeyEnum(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
