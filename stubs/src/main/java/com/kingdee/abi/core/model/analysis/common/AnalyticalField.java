// Stand-in for the engine's field of an analytical (long-form) model: its name, its role (dimension or measure), and
// for a row dimension whether it shows subtotals, for a measure its aggregation, continuity and the aggregation of its
// totals.
package com.kingdee.abi.core.model.analysis.common;

public class AnalyticalField {
	private String name;

	private String role;

	private boolean showSubtotal;

	private Aggregation aggregation;

	private boolean continuous;

	private Aggregation totalUsing;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public boolean isShowSubtotal() {
		return showSubtotal;
	}

	public void setShowSubtotal(boolean showSubtotal) {
		this.showSubtotal = showSubtotal;
	}

	public Aggregation getAggregation() {
		return aggregation;
	}

	public void setAggregation(Aggregation aggregation) {
		this.aggregation = aggregation;
	}

	public boolean isContinuous() {
		return continuous;
	}

	public void setContinuous(boolean continuous) {
		this.continuous = continuous;
	}

	public Aggregation getTotalUsing() {
		return totalUsing;
	}

	public void setTotalUsing(Aggregation totalUsing) {
		this.totalUsing = totalUsing;
	}
}
