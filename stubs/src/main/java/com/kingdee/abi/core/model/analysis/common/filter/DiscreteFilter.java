// Stand-in for the engine's filter of a field by the values selected.
package com.kingdee.abi.core.model.analysis.common.filter;

import java.util.List;

public class DiscreteFilter extends AbstractAnalyticalFilter {
	private List<String> selecteds;

	public List<String> getSelecteds() {
		return selecteds;
	}

	public void setSelecteds(List<String> selecteds) {
		this.selecteds = selecteds;
	}
}
