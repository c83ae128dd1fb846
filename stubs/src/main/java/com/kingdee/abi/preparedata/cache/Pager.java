// Stand-in for the engine's page of rows fetched from a form: where the page starts, how many rows it may hold, and the
// rows it holds.
package com.kingdee.abi.preparedata.cache;

import java.util.ArrayList;
import java.util.List;

public class Pager {
	private int startRow;

	private int pageSize = 1000;

	private List<Object[]> data = new ArrayList<>();

	public int getStartRow() {
		return startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public int getPageSize() {
		return pageSize;
	}

	public List<Object[]> getData() {
		return data;
	}

	public void setData(List<Object[]> data) {
		this.data = data;
	}

	public boolean hasData() {
		return !data.isEmpty();
	}
}
