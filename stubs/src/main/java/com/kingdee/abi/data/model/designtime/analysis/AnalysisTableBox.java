// Stand-in for the engine's analysis table model: the table and its analysis model.
package com.kingdee.abi.data.model.designtime.analysis;

public class AnalysisTableBox {
	private final String tableId;

	private final String name;

	private final Object model;

	public AnalysisTableBox(String tableId, String name, Object model) {
		this.tableId = tableId;
		this.name = name;
		this.model = model;
	}

	public String getTableId() {
		return tableId;
	}

	public String getName() {
		return name;
	}

	public Object getModel() {
		return model;
	}
}
