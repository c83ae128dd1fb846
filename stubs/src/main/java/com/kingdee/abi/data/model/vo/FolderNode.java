// Stand-in for the engine's folder node: a node with child nodes.
package com.kingdee.abi.data.model.vo;

import java.util.ArrayList;
import java.util.List;

public class FolderNode extends AbstractNode {
	private final List<AbstractNode> children = new ArrayList<>();

	public void addChild(AbstractNode child) {
		children.add(child);
	}

	public int getChildCount() {
		return children.size();
	}

	public List<AbstractNode> getChildren() {
		return children;
	}
}
