// Stand-in for the engine's group of the analysis centre, with its sub-groups.
package com.kingdee.abi.publish.target.analysiscenter.model;

import java.util.ArrayList;
import java.util.List;

public class QingCenterGroupVO {
	private String id;

	private String name;

	private final List<QingCenterGroupVO> children = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<QingCenterGroupVO> getChildren() {
		return children;
	}
}
