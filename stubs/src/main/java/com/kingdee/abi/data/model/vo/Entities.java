// Stand-in for the engine's list of entities of a request.
package com.kingdee.abi.data.model.vo;

import java.util.List;

import com.kingdee.abi.data.model.designtime.AbstractEntity;

public class Entities {
	private final List<AbstractEntity> entities;

	public Entities(List<AbstractEntity> entities) {
		this.entities = entities;
	}

	public List<AbstractEntity> getEntities() {
		return entities;
	}
}
