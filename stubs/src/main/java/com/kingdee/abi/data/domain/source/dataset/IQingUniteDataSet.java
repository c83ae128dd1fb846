// Stand-in for the engine's data set that a source hands to its row handler: a cursor over rows, read by field name.
package com.kingdee.abi.data.domain.source.dataset;

public interface IQingUniteDataSet {
	boolean hasNext();

	void next();

	Object getValue(String field);
}
