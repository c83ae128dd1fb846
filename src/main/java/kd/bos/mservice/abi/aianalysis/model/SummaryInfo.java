/*
 * Mutable bean for the GPT report summary: background and purpose, overall advice, and a list of
 * insights. Each insight pairs an id with its polished text.
 */
package kd.bos.mservice.abi.aianalysis.model;

import java.util.List;

/**
 * 报告总结：GPT返回的背景和目的、总体建议以及各标题润色后的洞察
 */
public class SummaryInfo {

	// 总体建议和改进措施
	private String summaryInfo;
	// 背景和目的
	private String background;
	/**
	 * One entry per title id; null until set.
	 */
	private List<Insight> insights;

	public String getSummaryInfo() {
		return summaryInfo;
	}

	public void setSummaryInfo(String summaryInfo) {
		this.summaryInfo = summaryInfo;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public List<Insight> getInsights() {
		return insights;
	}

	public void setInsights(List<Insight> insights) {
		this.insights = insights;
	}

	/**
	 * 标题ID对应的洞察
	 */
	public static class Insight {

		private String id;
		private String content;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
