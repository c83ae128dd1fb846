// Stand-in for the engine's design model of a workbench, kept as JSON: its layout and widgets, each widget showing
// what one reference points at.
package com.kingdee.abi.workbench.model;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.workbench.model.widget.AbstractWidget;

public class WorkbenchModel {
	private JSONObject layout;

	private List<AbstractWidget> widgets = new ArrayList<>();

	public JSONObject getLayout() {
		return layout;
	}

	public void setLayout(JSONObject layout) {
		this.layout = layout;
	}

	public List<AbstractWidget> getWidgets() {
		return widgets;
	}

	public void setWidgets(List<AbstractWidget> widgets) {
		this.widgets = widgets;
	}

	public List<ReferenceMap> pickReferences() {
		List<ReferenceMap> refs = new ArrayList<>();
		for (AbstractWidget widget : widgets) {
			if (widget.getRef() != null) {
				refs.add(widget.getRef());
			}
		}
		return refs;
	}

	/**
	 * Each widget takes the reference of the same uid from the list; the others keep theirs.
	 */
	public void fixReferences(List<ReferenceMap> refs) {
		for (ReferenceMap ref : refs) {
			AbstractWidget widget = getWidget(ref);
			if (widget != null) {
				widget.setRef(ref);
			}
		}
	}

	public AbstractWidget getWidget(ReferenceMap ref) {
		for (AbstractWidget widget : widgets) {
			if (widget.getRef() != null && widget.getRef().getUid() != null && widget.getRef().getUid().equals(ref.getUid())) {
				return widget;
			}
		}
		return null;
	}
}
