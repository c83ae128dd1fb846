// Stand-in for the engine's metadata of an extracted entity: its properties, sub views and view items.
package com.kingdee.abi.datasource.meta;

import java.util.ArrayList;
import java.util.List;

import com.kingdee.abi.datasource.meta.view.AbstractDSViewItem;
import com.kingdee.abi.datasource.meta.view.DSMetaEntitySubView;

public class DSMetaEntity {
	private final List<DSMetaProperty> properties = new ArrayList<>();

	private final List<DSMetaEntitySubView> subViews = new ArrayList<>();

	private List<AbstractDSViewItem> viewItems;

	public List<DSMetaProperty> getProperties() {
		return properties;
	}

	public List<DSMetaEntitySubView> getSubViews() {
		return subViews;
	}

	public void setViewItems(List<AbstractDSViewItem> viewItems) {
		this.viewItems = viewItems;
	}
}
