/*
 * Mutable bean for one AI-built chart: dimension field full names, measures each paired with an
 * aggregation, a title and a view type. Measure is fixed once constructed.
 */
package kd.bos.mservice.abi.aianalysis.model;

import com.kingdee.abi.core.external.model.Measure.Aggregation;
import com.kingdee.abi.core.external.model.ViewType;

import java.util.List;

/**
 * 图表信息：AI生成图表的维度、度量、标题和图表类型
 */
public class ChartInfo {

	// 维度字段全名
	private List<String> dimensions;
	/**
	 * Each entry names a field by full name and says how its values are aggregated; the list may
	 * be null until set.
	 */
	private List<Measure> measures;
	private String title;
	/**
	 * The chart kind to render.
	 */
	private ViewType viewType;

	public List<String> getDimensions() {
		return dimensions;
	}

	public void setDimensions(List<String> dimensions) {
		this.dimensions = dimensions;
	}

	public List<Measure> getMeasures() {
		return measures;
	}

	public void setMeasures(List<Measure> measures) {
		this.measures = measures;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ViewType getViewType() {
		return viewType;
	}

	public void setViewType(ViewType viewType) {
		this.viewType = viewType;
	}

	/**
	 * 度量：字段全名和聚合方式
	 */
	public static class Measure {

		private String name;
		private Aggregation aggregation;

		/**
		 * Both values are set only here; Measure has no setters.
		 */
		public Measure(String name, Aggregation aggregation) {
			this.name = name;
			this.aggregation = aggregation;
		}

		public String getName() {
			return name;
		}

		public Aggregation getAggregation() {
			return aggregation;
		}
	}
}
