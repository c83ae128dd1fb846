// Stand-in for the platform's measure of a report template: its field, aggregation and whether totals use it.
package kd.bos.entity.qing.model;

public class Measure {
	private String fieldName;

	private Aggregation aggregation;

	private boolean totalUsing;

	public enum Aggregation {
		SUM, AVG, MAX, MIN, CNT, CNTD
	}

	public String getFieldName() {
		return fieldName;
	}

	public Aggregation getAggregation() {
		return aggregation;
	}

	public boolean isTotalUsing() {
		return totalUsing;
	}
}
