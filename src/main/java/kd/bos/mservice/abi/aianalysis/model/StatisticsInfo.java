/*
 * Holds two maps keyed by "entity.field": the distinct values of text fields and the date range of
 * date fields. The constructor stores the maps as given, without copying them, and exposes them
 * only through getters.
 */
package kd.bos.mservice.abi.aianalysis.model;

import java.util.Map;
import java.util.Set;

/**
 * 主题数据的统计信息：文本字段的备选值和日期字段的日期范围，键为"实体.字段"
 */
public class StatisticsInfo {

	private Map<String, Set<Object>> distinctValueMap;
	private Map<String, DateRange> dateRangeMap;

	public StatisticsInfo(Map<String, Set<Object>> distinctValueMap, Map<String, DateRange> dateRangeMap) {
		this.distinctValueMap = distinctValueMap;
		this.dateRangeMap = dateRangeMap;
	}

	public Map<String, Set<Object>> getDistinctValueMap() {
		return distinctValueMap;
	}

	public Map<String, DateRange> getDateRangeMap() {
		return dateRangeMap;
	}

	/**
	 * 日期范围
	 */
	public static class DateRange {

		private String startDate;
		/**
		 * Start and end are plain strings as callers supply them; DateRange does no parsing or
		 * checks.
		 */
		private String endDate;

		public DateRange(String startDate, String endDate) {
			this.startDate = startDate;
			this.endDate = endDate;
		}

		public String getStartDate() {
			return startDate;
		}

		public String getEndDate() {
			return endDate;
		}
	}
}
