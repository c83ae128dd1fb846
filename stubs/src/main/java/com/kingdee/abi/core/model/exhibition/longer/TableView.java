// Stand-in for the engine's long-table view of a result: rows of left-head texts and cell texts.
package com.kingdee.abi.core.model.exhibition.longer;

import java.util.ArrayList;
import java.util.List;

public class TableView {
	private final List<String[]> headRows = new ArrayList<>();

	private final List<String[]> cellRows = new ArrayList<>();

	public List<String[]> getHeadRows() {
		return headRows;
	}

	public List<String[]> getCellRows() {
		return cellRows;
	}
}
