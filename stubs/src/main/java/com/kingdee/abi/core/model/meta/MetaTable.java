// Stand-in for the engine's analysis table: name, display name and fields.
package com.kingdee.abi.core.model.meta;

import java.util.ArrayList;
import java.util.List;

public class MetaTable {
	private String name;

	private String displayName;

	private List<MetaField> fields = new ArrayList<>();

	// for the model decoder
	private MetaTable() {
	}

	public MetaTable(String name, String displayName) {
		this.name = name;
		this.displayName = displayName;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public List<MetaField> getFields() {
		return fields;
	}
}
