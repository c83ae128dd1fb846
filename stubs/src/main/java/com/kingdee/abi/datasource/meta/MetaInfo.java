// Stand-in for the engine's meta of an extracted data source: its fields by index with display name, type (a DataType
// name when added here) and hidden flag, and the views of a form's data (none unless a form's source sets them).
package com.kingdee.abi.datasource.meta;

import java.util.ArrayList;
import java.util.List;

import com.kingdee.abi.datasource.meta.view.AbstractDSViewItem;
import com.kingdee.abi.datasource.meta.view.DSMetaEntitySubView;

public class MetaInfo {
	private final List<String> fieldNames = new ArrayList<>();

	private final List<String> fieldDisplayNames = new ArrayList<>();

	private final List<String> fieldDataTypes = new ArrayList<>();

	private final List<Boolean> fieldIsHides = new ArrayList<>();

	private List<DSMetaEntitySubView> subViews;

	private List<AbstractDSViewItem> viewItems;

	public void addField(String name, String displayName, DataType dataType) {
		fieldNames.add(name);
		fieldDisplayNames.add(displayName);
		fieldDataTypes.add(dataType.name());
		fieldIsHides.add(false);
	}

	public int getSize() {
		return fieldNames.size();
	}

	public List<String> getFieldNames() {
		return fieldNames;
	}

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

	public List<DSMetaEntitySubView> getSubViews() {
		return subViews;
	}

	public void setSubViews(List<DSMetaEntitySubView> subViews) {
		this.subViews = subViews;
	}

	public List<AbstractDSViewItem> getViewItems() {
		return viewItems;
	}
}
