// Stand-in for the engine's analytical (long-form) model: a chart type, row and column dimensions, measures, filters
// and whether rows and columns show grand totals.
package com.kingdee.abi.core.model.analysis.longer;

public class AnalyticalModel {
	private ChartType chartType;

	private AnalyticalFieldSet row;

	private AnalyticalFieldSet column;

	private MarkFieldSet markFieldSet;

	private FilterFieldSet filterFieldSet;

	private boolean rowGrandTotal;

	private boolean columnGrandTotal;

	public ChartType getChartType() {
		return chartType;
	}

	public void setChartType(ChartType chartType) {
		this.chartType = chartType;
	}

	public AnalyticalFieldSet getRow() {
		return row;
	}

	public void setRow(AnalyticalFieldSet row) {
		this.row = row;
	}

	public AnalyticalFieldSet getColumn() {
		return column;
	}

	public void setColumn(AnalyticalFieldSet column) {
		this.column = column;
	}

	public MarkFieldSet getMarkFieldSet() {
		return markFieldSet;
	}

	public void setMarkFieldSet(MarkFieldSet markFieldSet) {
		this.markFieldSet = markFieldSet;
	}

	public FilterFieldSet getFilterFieldSet() {
		return filterFieldSet;
	}

	public void setFilterFieldSet(FilterFieldSet filterFieldSet) {
		this.filterFieldSet = filterFieldSet;
	}

	public boolean isRowGrandTotal() {
		return rowGrandTotal;
	}

	public void setRowGrandTotal(boolean rowGrandTotal) {
		this.rowGrandTotal = rowGrandTotal;
	}

	public boolean isColumnGrandTotal() {
		return columnGrandTotal;
	}

	public void setColumnGrandTotal(boolean columnGrandTotal) {
		this.columnGrandTotal = columnGrandTotal;
	}
}
