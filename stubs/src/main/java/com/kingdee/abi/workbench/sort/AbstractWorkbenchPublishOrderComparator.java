// Stand-in for the engine's order of workbench entries: by the saved index of each entry's path; entries without one
// come after, in their order.
package com.kingdee.abi.workbench.sort;

import java.util.Comparator;
import java.util.Map;

import com.kingdee.abi.workbench.model.WorkbenchPublishOrder.WorkbenchPublishOrderItem;

public abstract class AbstractWorkbenchPublishOrderComparator implements Comparator<Object> {
	private final Map<String, WorkbenchPublishOrderItem> orderMap;

	public AbstractWorkbenchPublishOrderComparator(Map<String, WorkbenchPublishOrderItem> orderMap) {
		this.orderMap = orderMap;
	}

	protected abstract String getPath(Object object);

	@Override
	public int compare(Object o1, Object o2) {
		return Integer.compare(indexOf(o1), indexOf(o2));
	}

	private int indexOf(Object object) {
		WorkbenchPublishOrderItem item = orderMap.get(getPath(object));
		return item == null ? Integer.MAX_VALUE : item.getIndex();
	}
}
