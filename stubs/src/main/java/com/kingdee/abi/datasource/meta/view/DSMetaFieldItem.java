// Stand-in for a field of the engine's data-source view.
package com.kingdee.abi.datasource.meta.view;

public class DSMetaFieldItem extends AbstractDSViewItem {
	private String name;

	public DSMetaFieldItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
