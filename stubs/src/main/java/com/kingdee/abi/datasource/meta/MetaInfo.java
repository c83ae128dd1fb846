// Stand-in for the engine's meta of an extracted data source: its fields by index with display name, type and hidden flag.
package com.kingdee.abi.datasource.meta;

import java.util.ArrayList;
import java.util.List;

public class MetaInfo {
	private final List<String> fieldNames = new ArrayList<>();

	private final List<String> fieldDisplayNames = new ArrayList<>();

	private final List<String> fieldDataTypes = new ArrayList<>();

	private final List<Boolean> fieldIsHides = new ArrayList<>();

	public int getFieldNameIndex(String fieldName) {
		return fieldNames.indexOf(fieldName);
	}

	public String getFieldDisplayName(int index) {
		return fieldDisplayNames.get(index);
	}

	public String getFieldDataType(int index) {
		return fieldDataTypes.get(index);
	}

	public List<Boolean> getFieldIsHides() {
		return fieldIsHides;
	}
}
