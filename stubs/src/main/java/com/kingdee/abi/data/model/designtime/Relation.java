// Stand-in for the engine's design-time relation between two entities.
package com.kingdee.abi.data.model.designtime;

public class Relation {
	private String fromEntity;

	private String toEntity;

	public String getFromEntity() {
		return fromEntity;
	}

	public String getToEntity() {
		return toEntity;
	}
}
