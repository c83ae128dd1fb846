// Stand-in for the engine's chart (square) model: title, chart type, the fields of its dimensions and measures, and its
// warning rules.
package com.kingdee.abi.core.model.analysis.square;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.core.model.analysis.IQingModel;

import com.kingdee.abi.core.external.model.Measure;
import com.kingdee.abi.core.external.model.ViewType;

public class SquareModel implements IQingModel {
	private String title;

	private ViewType viewType;

	private List<Field> dimensions = new ArrayList<>();

	private List<Field> measures = new ArrayList<>();

	private Map<String, JSONObject> warningRules = new HashMap<>();

	public SquareModel() {
	}

	public SquareModel(String title, ViewType viewType) {
		this.title = title;
		this.viewType = viewType;
	}

	public String getTitle() {
		return title;
	}

	public ViewType getViewType() {
		return viewType;
	}

	public List<Field> getDimensions() {
		return dimensions;
	}

	public List<Field> getMeasures() {
		return measures;
	}

	@Override
	public JSONObject getWarningRule(String name) {
		return warningRules.get(name);
	}

	// a field by its full name ("table.field"); a measure's field has an aggregation
	public static class Field {
		private String name;

		private String displayName;

		private Measure.Aggregation aggregation;

		public Field() {
		}

		public Field(String name, String displayName, Measure.Aggregation aggregation) {
			this.name = name;
			this.displayName = displayName;
			this.aggregation = aggregation;
		}

		public String getName() {
			return name;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public Measure.Aggregation getAggregation() {
			return aggregation;
		}
	}
}
