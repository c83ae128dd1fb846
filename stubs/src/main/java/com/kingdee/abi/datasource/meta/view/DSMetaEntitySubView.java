// Stand-in for an entity of the engine's data-source view: its name, display name, type, items and the views of its
// entries.
package com.kingdee.abi.datasource.meta.view;

import java.util.ArrayList;
import java.util.List;

public class DSMetaEntitySubView {
	private String name;

	private String displayName;

	private int subViewType;

	private final List<AbstractDSViewItem> viewItems = new ArrayList<>();

	private final List<DSMetaEntitySubView> subViews = new ArrayList<>();

	public DSMetaEntitySubView(String name, String displayName, int subViewType) {
		this.name = name;
		this.displayName = displayName;
		this.subViewType = subViewType;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getSubViewType() {
		return subViewType;
	}

	public List<AbstractDSViewItem> getViewItems() {
		return viewItems;
	}

	public void addAllViewItem(List<AbstractDSViewItem> items) {
		viewItems.addAll(items);
	}

	public List<DSMetaEntitySubView> getSubViews() {
		return subViews;
	}

	public void addSubView(DSMetaEntitySubView subView) {
		subViews.add(subView);
	}
}
