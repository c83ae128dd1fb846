// Stand-in for the engine's group of the analysis centre, with its sub-groups (and, at run time, its publishes).
package com.kingdee.abi.publish.target.analysiscenter.model;

import java.util.ArrayList;
import java.util.List;

public class QingCenterGroupVO extends AbstractQingCenterVO {
	private final List<AbstractQingCenterVO> children = new ArrayList<>();

	public List<AbstractQingCenterVO> getChildren() {
		return children;
	}
}
