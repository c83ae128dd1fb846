// Stand-in for the engine's source table model: the table, its data source and fields, and the user whose context
// fixed the model for data modelling.
package com.kingdee.abi.data.model.designtime;

public class SourceTableBox {
	private final String tableId;

	private final String name;

	private final AbstractSource source;

	private final Object fields;

	private String modelUserId;

	public SourceTableBox(String tableId, String name, AbstractSource source, Object fields) {
		this.tableId = tableId;
		this.name = name;
		this.source = source;
		this.fields = fields;
	}

	public String getTableId() {
		return tableId;
	}

	public String getName() {
		return name;
	}

	public AbstractSource getSource() {
		return source;
	}

	public Object getFields() {
		return fields;
	}

	public String getModelUserId() {
		return modelUserId;
	}

	public void setModelUserId(String modelUserId) {
		this.modelUserId = modelUserId;
	}
}
