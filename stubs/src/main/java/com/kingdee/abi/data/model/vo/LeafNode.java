// Stand-in for the engine's leaf node: an object that can be modelled, with its type.
package com.kingdee.abi.data.model.vo;

public class LeafNode extends AbstractNode {
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
