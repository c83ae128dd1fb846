// Stand-in for the engine's field of an analysis table: name, display name and type.
package com.kingdee.abi.core.model.meta;

public class MetaField {
	private String pureName;

	private String pureDisplayName;

	private DataType dataType;

	// for the model decoder
	private MetaField() {
	}

	public MetaField(String pureName, String pureDisplayName, DataType dataType) {
		this.pureName = pureName;
		this.pureDisplayName = pureDisplayName;
		this.dataType = dataType;
	}

	public String getPureName() {
		return pureName;
	}

	public String getPureDisplayName() {
		return pureDisplayName;
	}

	public DataType getDataType() {
		return dataType;
	}
}
