/*
 * Holds a report's content: the theme name, the description style and the ordered list of report
 * items. ReportWordUtil writes one section per item in list order and omits insight text when the
 * style is NOTHING.
 */
package kd.bos.mservice.abi.aianalysis.model;

import java.util.List;

/**
 * 报告内容模型
 */
public class ReportModel {

	// 主题名称
	private String themeName;
	private DescriptionStyle descriptionStyle;
	List<ReportItemModel> reportItemModels;

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public void setStyle(DescriptionStyle descriptionStyle) {
		this.descriptionStyle = descriptionStyle;
	}

	public DescriptionStyle getStyle() {
		return this.descriptionStyle;
	}

	public List<ReportItemModel> getReportItemModels() {
		return reportItemModels;
	}

	public void setReportItemModels(List<ReportItemModel> reportItemModels) {
		this.reportItemModels = reportItemModels;
	}

	public enum DescriptionStyle{
		SIMPLE,	DETAILED, NOTHING
	}


}
