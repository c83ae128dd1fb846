// Stand-in for the engine's view: a chart described by its type, title, dimensions, measures and attributes, read from
// JSON; a view with neither a dimension nor a measure is refused.
package com.kingdee.abi.core.external.model;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

public class View {
	private ViewType viewType;

	private String title;

	private List<Dimension> dimensions = new ArrayList<>();

	private List<Measure> measures = new ArrayList<>();

	private Attribute attribute;

	public static View decodeFromJson(String json) {
		View view = JSON.parseObject(json, View.class, Feature.SupportNonPublicField);
		if (view.dimensions.isEmpty() && view.measures.isEmpty()) {
			throw new IllegalArgumentException("a view needs a dimension or a measure: " + json);
		}
		return view;
	}

	public ViewType getViewType() {
		return viewType;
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
