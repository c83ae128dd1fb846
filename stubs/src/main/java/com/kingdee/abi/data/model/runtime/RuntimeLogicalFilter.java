// Stand-in for the engine's base of a source's logical filter: two filters joined by AND or OR; the source's domain
// subclasses it to say how the join reaches its source.
package com.kingdee.abi.data.model.runtime;

import com.kingdee.abi.data.model.designtime.FilterItem;

public abstract class RuntimeLogicalFilter implements IRuntimeFilter {
	private FilterItem.LogicOp logicOp;

	private IRuntimeFilter left;

	private IRuntimeFilter right;

	void init(FilterItem.LogicOp logicOp, IRuntimeFilter left, IRuntimeFilter right) {
		this.logicOp = logicOp;
		this.left = left;
		this.right = right;
	}

	protected FilterItem.LogicOp getLogicOp() {
		return logicOp;
	}

	protected IRuntimeFilter getLeft() {
		return left;
	}

	protected IRuntimeFilter getRight() {
		return right;
	}

	@Override
	public String getUnpushdownFilterExpress() {
		return "(" + left.getUnpushdownFilterExpress() + " " + logicOp + " " + right.getUnpushdownFilterExpress() + ")";
	}
}
