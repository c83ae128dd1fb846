// Stand-in for a measure of the engine's view: the full name (entity.field) of its field and how it is aggregated.
package com.kingdee.abi.core.external.model;

public class Measure {
	private String fieldFullName;

	private Aggregation aggregation;

	public String getFieldFullName() {
		return fieldFullName;
	}

	public Aggregation getAggregation() {
		return aggregation;
	}

	public enum Aggregation {
		SUM,
		AVG,
		MAX,
		MIN,
		CNT,
		CNTD
	}
}
