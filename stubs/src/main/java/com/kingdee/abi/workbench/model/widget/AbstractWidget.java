// Stand-in for the engine's widget of a workbench model: its uid, type, title and the reference it shows.
package com.kingdee.abi.workbench.model.widget;

import com.kingdee.abi.workbench.model.ReferenceMap;

public class AbstractWidget {
	private String uid;

	private String type;

	private String name;

	private ReferenceMap ref;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ReferenceMap getRef() {
		return ref;
	}

	public void setRef(ReferenceMap ref) {
		this.ref = ref;
	}
}
