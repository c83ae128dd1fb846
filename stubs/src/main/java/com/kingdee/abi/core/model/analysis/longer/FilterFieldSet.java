// Stand-in for the engine's filter fields of an analytical model, each with its filter (by index).
package com.kingdee.abi.core.model.analysis.longer;

import java.util.List;

import com.kingdee.abi.core.model.analysis.common.filter.AbstractAnalyticalFilter;

public class FilterFieldSet extends AnalyticalFieldSet {
	private List<AbstractAnalyticalFilter> filters;

	public List<AbstractAnalyticalFilter> getFilters() {
		return filters;
	}

	public void setFilters(List<AbstractAnalyticalFilter> filters) {
		this.filters = filters;
	}
}
