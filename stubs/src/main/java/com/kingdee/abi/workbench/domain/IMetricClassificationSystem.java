// Stand-in for the engine's interface of a directory that also lists metric systems.
package com.kingdee.abi.workbench.domain;

import java.util.List;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.workbench.model.IListItem;

public interface IMetricClassificationSystem {
	List<IListItem> loadMetricSystems() throws AbstractException;
}
