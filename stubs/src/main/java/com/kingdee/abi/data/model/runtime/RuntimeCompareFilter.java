// Stand-in for the engine's base of a source's compare filter: one filter item on one runtime property; the source's
// domain subclasses it to say how the comparison reaches its source.
package com.kingdee.abi.data.model.runtime;

import com.kingdee.abi.data.model.designtime.FilterItem;

public abstract class RuntimeCompareFilter implements IRuntimeFilter {
	private RuntimeProperty property;

	private FilterItem filterItem;

	void init(RuntimeProperty property, FilterItem filterItem) {
		this.property = property;
		this.filterItem = filterItem;
	}

	protected RuntimeProperty getProperty() {
		return property;
	}

	protected FilterItem getFilterItem() {
		return filterItem;
	}

	@Override
	public String getUnpushdownFilterExpress() {
		return property.getProperty().getName() + " " + filterItem.getCompareOp() + " " + filterItem.getValue();
	}
}
