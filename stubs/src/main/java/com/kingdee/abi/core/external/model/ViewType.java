// Stand-in for the engine's chart types of a view.
package com.kingdee.abi.core.external.model;

public enum ViewType {
	Kpi, Pie, Ring, Rose, Column, SeriesColumn, StackedColumn, PercentStackedColumn, Bar, SeriesBar, StackedBar,
	PercentStackedBar, Line, SeriesLine, Grid
}
