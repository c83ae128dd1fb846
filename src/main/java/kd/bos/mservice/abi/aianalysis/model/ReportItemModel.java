/*
 * Bean for one report entry: id, title, insight text, image width and height, and the executing
 * model wrapper behind its chart.
 */
package kd.bos.mservice.abi.aianalysis.model;

import com.kingdee.abi.core.model.ExecutingModelWrapper;

/**
 * 报告中的一项：标题、图表模型、洞察以及图片尺寸
 */
public class ReportItemModel {

	/**
	 * Identifies the entry among the report's items.
	 */
	private String id;
	private String title;
	private String insight;
	// 图片尺寸用double，计算高宽比时不被整除截断
	private double imageWidth;
	private double imageHeight;
	/**
	 * Exposed only through its getter.
	 */
	private ExecutingModelWrapper executingModelWrapper;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getInsight() {
		return insight;
	}

	public void setInsight(String insight) {
		this.insight = insight;
	}

	public double getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(double imageWidth) {
		this.imageWidth = imageWidth;
	}

	public double getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(double imageHeight) {
		this.imageHeight = imageHeight;
	}

	public ExecutingModelWrapper getExecutingModelWrapper() {
		return executingModelWrapper;
	}
}
