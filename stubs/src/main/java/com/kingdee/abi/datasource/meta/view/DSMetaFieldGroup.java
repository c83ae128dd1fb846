// Stand-in for a group of fields of the engine's data-source view.
package com.kingdee.abi.datasource.meta.view;

import java.util.ArrayList;
import java.util.List;

public class DSMetaFieldGroup extends AbstractDSViewItem {
	private final List<DSMetaFieldItem> fields = new ArrayList<>();

	public List<DSMetaFieldItem> getFields() {
		return fields;
	}
}
