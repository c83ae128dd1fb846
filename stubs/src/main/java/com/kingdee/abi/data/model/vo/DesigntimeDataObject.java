// Stand-in for the engine's design-time data object: the entities that one object of a source gives.
package com.kingdee.abi.data.model.vo;

import java.util.ArrayList;
import java.util.List;

import com.kingdee.abi.data.model.designtime.Entity;

public class DesigntimeDataObject {
	private String name;

	private final List<Entity> entities = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Entity> getEntities() {
		return entities;
	}

	public Entity getEntityByAssosiateName(String associateName) {
		for (Entity entity : entities) {
			if (entity.getAssociateName().equals(associateName)) {
				return entity;
			}
		}
		return null;
	}
}
