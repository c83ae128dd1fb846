// Stand-in for the engine's view: a chart described by its type, title, dimensions, measures and attributes, read from
// JSON ("type" and "field" read as "viewType" and "fieldFullName"; a type that is no ViewType reads as none); a view
// with neither a dimension nor a measure, a field without its name or a measure without its aggregation is refused.
package com.kingdee.abi.core.external.model;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public class View {
	private ViewType viewType;

	private String title;

	private List<Dimension> dimensions = new ArrayList<>();

	private List<Measure> measures = new ArrayList<>();

	private Attribute attribute;

	public static View decodeFromJson(String json) {
		JSONObject object = JSON.parseObject(json);
		object.putIfAbsent("viewType", object.remove("type"));
		if (object.get("viewType") != null && !isViewType(object.getString("viewType"))) {
			object.remove("viewType");
		}
		renameFields(object.getJSONArray("dimensions"));
		renameFields(object.getJSONArray("measures"));
		View view = JSON.parseObject(object.toJSONString(), View.class, Feature.SupportNonPublicField);
		if (view.dimensions.isEmpty() && view.measures.isEmpty()) {
			throw new IllegalArgumentException("a view needs a dimension or a measure: " + json);
		}
		for (Dimension dimension : view.dimensions) {
			if (dimension.getFieldFullName() == null) {
				throw new IllegalArgumentException("a dimension without its field: " + json);
			}
		}
		for (Measure measure : view.measures) {
			if (measure.getFieldFullName() == null || measure.getAggregation() == null) {
				throw new IllegalArgumentException("a measure without its field or aggregation: " + json);
			}
		}
		return view;
	}

	private static boolean isViewType(String name) {
		for (ViewType type : ViewType.values()) {
			if (type.name().equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static void renameFields(JSONArray items) {
		for (int i = 0; items != null && i < items.size(); i++) {
			JSONObject item = items.getJSONObject(i);
			item.putIfAbsent("fieldFullName", item.remove("field"));
		}
	}

	public ViewType getViewType() {
		return viewType;
	}

	public void setViewType(ViewType viewType) {
		this.viewType = viewType;
	}

	public String getTitle() {
		return title;
	}

	public List<Dimension> getDimensions() {
		return dimensions;
	}

	public int getDimensionCount() {
		return dimensions.size();
	}

	public Dimension getDimension(int index) {
		return dimensions.get(index);
	}

	public List<Measure> getMeasures() {
		return measures;
	}

	public int getMeasureCount() {
		return measures.size();
	}

	public Measure getMeasure(int index) {
		return measures.get(index);
	}

	public Attribute getAttribute() {
		return attribute;
	}
}
