// Stand-in for the engine's progress of an extraction: the rows written so far.
package com.kingdee.abi.data.model.runtime;

public class ProgressProcessor {
	private long rowCount;

	public void addRow() {
		rowCount++;
	}

	public long getRowCount() {
		return rowCount;
	}
}
