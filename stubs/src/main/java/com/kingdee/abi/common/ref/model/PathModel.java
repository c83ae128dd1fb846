// Stand-in for the engine's path of a referenced resource by name: name space, group and name.
package com.kingdee.abi.common.ref.model;

import com.alibaba.fastjson.annotation.JSONField;

public class PathModel {
	private String nameSpace;

	private String groupName;

	private String name;

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	@JSONField(serialize = false)
	public String getNameSpaceWithSign() {
		return nameSpace;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
