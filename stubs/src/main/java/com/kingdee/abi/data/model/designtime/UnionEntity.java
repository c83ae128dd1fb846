// Stand-in for the engine's union entity: several entities whose rows are put together.
package com.kingdee.abi.data.model.designtime;

import java.util.ArrayList;
import java.util.List;

public class UnionEntity extends AbstractEntity {
	private List<Entity> children = new ArrayList<>();

	@Override
	public boolean isUnion() {
		return true;
	}

	public List<Entity> getChildren() {
		return children;
	}

	public void setChildren(List<Entity> children) {
		this.children = children;
	}
}
